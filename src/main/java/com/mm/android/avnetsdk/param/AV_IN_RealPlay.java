package com.mm.android.avnetsdk.param;

import com.mm.android.avplaysdk.IPlayView;

/** previewNo -1 asks for a plain channel; 0 or more asks for the multi-view preview. */
public class AV_IN_RealPlay {
	public int nChannelID;
	public int nSubType;
	public int previewNo = -1;
	public int previewType;
	public IPlayView playView;
	public IAV_DataListener dataListener;
	public INetworkListener netWorkListener;
	public IPlayerEventListener playerEventListener;
}
