// Stand-in for the device SDK's time structure (the SDK itself can't be had here).
package com.hikvision.netsdk;

public class NET_DVR_TIME {
	public int dwYear;
	/** 1 to 12. */
	public int dwMonth;
	public int dwDay;
	public int dwHour;
	public int dwMinute;
	public int dwSecond;
}
