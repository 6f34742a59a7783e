/*
 * Holds one stream format's encode capability. Each list starts empty rather than null, and the
 * lists are raw, so readers must cast their elements.
 */
package com.mm.android.avnetsdk.protocolstack.entity.config;

import java.util.ArrayList;
import java.util.List;

public class EncodeCapOption {
	public List AudioCompressionTypes = new ArrayList();
	public int AudioMaxBufferTime;
	public List VideoCompressionTypes = new ArrayList();
	public List VideoResolutionTypes = new ArrayList();
	public int BitRateMin;
	public int BitRateMax;
	public int FPSMax;
	public int MaxBufferTime;
	public int MaxROICount;
	public String Channle;
	public List H264Profile = new ArrayList();
}
