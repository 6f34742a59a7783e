/*
 * Carries one string, filePath, as the input of a record start call.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_StartRecord {
	public String filePath;
}
