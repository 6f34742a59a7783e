/*
 * Two ints, an info type and a channel ID, that select a media ability entry.
 */
package com.mm.android.avnetsdk.param;

public class CFG_MediaAbility {
	public int nInfoType;
	public int nChannelID;
}
