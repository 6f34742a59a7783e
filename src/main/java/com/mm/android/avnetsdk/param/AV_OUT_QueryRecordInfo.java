/*
 * Output holder for a record-file search; recordFileList is null until a search assigns it.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;

public class AV_OUT_QueryRecordInfo
{
	public List recordFileList;			// 查找到的录像信息存放的列表（元素:AV_RecordInfo）
}
