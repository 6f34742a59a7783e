package com.mm.android.avnetsdk.param;

import java.util.List;

/** Progress of a playback-by-time download: the record list, then one call per finished file. */
public interface IDownloadListener {
	void onDownPos(int nTotal, int nIndex);

	void onRecordInfo(Object userParam, AV_Time startTime, AV_Time endTime, List recordList);
}
