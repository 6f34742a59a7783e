/*
 * Holds a typed list of AV_Audio_Format entries, which starts empty rather than null.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;
import java.util.ArrayList;

public class AV_OUT_TalkFormat {
	public List<AV_Audio_Format> lstAudioFormat = new ArrayList<AV_Audio_Format>();
}
