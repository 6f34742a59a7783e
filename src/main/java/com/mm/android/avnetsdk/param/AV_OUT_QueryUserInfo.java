/*
 * Carries one boolean, bHasPermission, as the result of a user info query.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_QueryUserInfo {
	public boolean bHasPermission;
}
