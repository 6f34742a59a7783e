/*
 * Converts numeric device result codes into the SDK's login and password change error enums
 * through two switch tables. The constants name the codes that each table recognises, and any
 * other code falls through to the generic error value.
 */
package com.mm.android.avnetsdk.param;

/**
 * Maps device result codes to the SDK's error enums. The device refuses a wrong password with
 * code 1 and an unknown user with code 2 (login reply byte 9).
 */
public class ParamHelper {
	public static final int LOGIN_RESULT_PASSWORD = 1;
	public static final int LOGIN_RESULT_USER = 2;
	/**
	 * Code 11 selects the unsupported error, next to the password and user codes.
	 */
	public static final int LOGIN_RESULT_NOSUPPORT = 11;

	public static final int MODIFYPW_RESULT_OK = 0;
	public static final int MODIFYPW_RESULT_NORIGHT = 1;
	public static final int MODIFYPW_RESULT_OLDPWD = 2;
	public static final int MODIFYPW_RESULT_CHECKPWD = 3;

	/**
	 * For example, code 1 gives AV_Login_Error_Password, while an unlisted code such as 3 gives
	 * AV_Login_Error. No code yields a success value here.
	 */
	public static AV_Login_ErrorCode loginErrorConvert(int resultCode) {
		switch (resultCode) {
		case LOGIN_RESULT_PASSWORD:
			return AV_Login_ErrorCode.AV_Login_Error_Password;
		case LOGIN_RESULT_USER:
			return AV_Login_ErrorCode.AV_Login_Error_User;
		case LOGIN_RESULT_NOSUPPORT:
			return AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
		default:
			return AV_Login_ErrorCode.AV_Login_Error;
		}
	}

	/**
	 * Unlike the login table, code 0 maps to success here. For example, 2 gives
	 * AV_ModifyPW_OldPasswordError and 7 gives AV_ModifyPW_Error.
	 */
	public static AV_ModifyPW_ErrorCode accountErrorConvert(int resultCode) {
		switch (resultCode) {
		case MODIFYPW_RESULT_OK:
			return AV_ModifyPW_ErrorCode.AV_ModifyPW_Success;
		case MODIFYPW_RESULT_NORIGHT:
			return AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission;
		case MODIFYPW_RESULT_OLDPWD:
			return AV_ModifyPW_ErrorCode.AV_ModifyPW_OldPasswordError;
		case MODIFYPW_RESULT_CHECKPWD:
			return AV_ModifyPW_ErrorCode.AV_ModifyPW_CheckPasswordError;
		default:
			return AV_ModifyPW_ErrorCode.AV_ModifyPW_Error;
		}
	}
}
