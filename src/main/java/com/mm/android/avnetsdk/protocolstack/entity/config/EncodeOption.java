/*
 * Holds one audio/video encoding format as plain public fields. CM_GetConfigEncodeResponse fills
 * the Audio* and Video* fields from the device's JSON, and any key that is absent there leaves its
 * field at the Java default.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class EncodeOption
{
    public boolean AudioEnable;
    public boolean VideoEnable;
    public int AudioBitRate;
    public String AudioCompression;
    public int AudioFrequency;
    public int AudioDepth;
    public int AudioMode;
    public int AudioPacketPeriod;
    public String AudioPack;
	
	public String VideoCompression;
	public int VideoWidth;
	public int VideoHeight;
	public String VideoCustomResolutionName;
	public String VideoBitRateControl;
	public int VideoBitRate;
	public int VideoFPS;
	public int VideoQuality;
	public int VideoQualityRange;
	public String VideoPack;
	public int VideoGOP;
	public int VideoSize;
	public String VideoProfile;

	public Rect Region;
	/**
	 * Starts as an empty list, so readers never see null here. The shown parser leaves both this
	 * and Region untouched.
	 */
	public List Channels = new ArrayList();
}
