/*
 * Passed as AV_IN_OperateAccount.value for MODIFY_PASSWORD: the old, new and check passwords.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_ModifyPW {
	public String oldPassword;
	public String newPassword;
	public String checkPassword;
}
