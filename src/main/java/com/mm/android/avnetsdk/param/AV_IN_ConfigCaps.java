/*
 * Holds a channel id, an untyped List of encodings and a stream type string.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_IN_ConfigCaps {
	public int channelId;
	public List encodeArray;
	public String streamType;
}
