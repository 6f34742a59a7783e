/*
 * Holds an IO type, an index and an open flag.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_IOControl {
	public int nType;
	public int nIndex;
	public boolean bOpen;
}
