/*
 * Holds a file path, a view and a player event listener.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

public class AV_IN_PlayBackByFile {
	public String FilePath;
	public IPlayView playView;
	public IPlayerEventListener playerEventListener;
}
