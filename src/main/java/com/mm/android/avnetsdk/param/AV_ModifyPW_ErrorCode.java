/*
 * Password change outcomes, success included; ParamHelper.accountErrorConvert produces them from
 * device result codes.
 */
package com.mm.android.avnetsdk.param;

public enum AV_ModifyPW_ErrorCode {
	AV_ModifyPW_Success,
	AV_ModifyPW_Error,
	AV_ModifyPW_noPremission,
	AV_ModifyPW_OldPasswordError,
	AV_ModifyPW_CheckPasswordError
}
