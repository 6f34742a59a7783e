/*
 * Carries an account operation outcome as an AV_ModifyPW_ErrorCode value.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_OperateAccount {
	public AV_ModifyPW_ErrorCode errorCode;
}
