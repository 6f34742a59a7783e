/*
 * Account operation kinds; password modification is the only one defined.
 */
package com.mm.android.avnetsdk.param;

public enum E_AccountType {
	MODIFY_PASSWORD
}
