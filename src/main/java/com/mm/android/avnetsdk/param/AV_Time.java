package com.mm.android.avnetsdk.param;

public class AV_Time {
	public int nYear;
	public int nMonth;
	public int nDay;
	public int nHour;
	public int nMinute;
	public int nSecond;

	public AV_Time() {
	}

	/** The last argument is kept for the callers' signature; it carries nothing. */
	public AV_Time(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nReserved) {
		this.nYear = nYear;
		this.nMonth = nMonth;
		this.nDay = nDay;
		this.nHour = nHour;
		this.nMinute = nMinute;
		this.nSecond = nSecond;
	}

	/** Used in download file names, so only digits, '-' and '_'. */
	@Override
	public String toString() {
		return String.format("%04d%02d%02d_%02d%02d%02d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
	}
}
