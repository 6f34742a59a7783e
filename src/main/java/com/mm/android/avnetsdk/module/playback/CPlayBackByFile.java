/*
 * Queries a device for recorded files in a time range, page by page, and converts the device's raw
 * records into RecordFileInfo entries. getPlaybackRecordList stores the query and collects raw
 * DIRINFO2 pages through getPlaybackFileList, which sends them with the caller's CPlayBackFuncMdl.
 * It then transforms them into m_lstFileInfo, which is handed to the output and kept for
 * getPlayBackFileList. For record type 9 it first works out, and caches on the device, which
 * search protocol the device supports.
 */
package com.mm.android.avnetsdk.module.playback;

import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_OUT_QueryRecordInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.AV_Time;
import com.mm.android.avnetsdk.param.RecordFileInfo;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.afk_device_info_type;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SearchRecordRequest;
import com.mm.android.avnetsdk.protocolstack.SearchRecordResponse;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.DIRINFO2;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;

import java.util.LinkedList;
import java.util.List;

public class CPlayBackByFile {
    /**
     * The query of the latest getPlaybackRecordList call; getPlaybackFileList reads its record
     * type.
     */
    private AV_IN_QueryRecordInfo m_queryRecordParam;
    /**
     * Converted results of the latest non-empty query; one list object is cleared and refilled
     * each time.
     */
    private List m_lstFileInfo;

    public CPlayBackByFile() {
        m_queryRecordParam = null;
        m_lstFileInfo = null;
    }

    /**
     * Caches the result in the device's dit_recordprotocol_type, where -1 means not yet known. The
     * first call queries system info and stores 3 when isSupportNewA5Query is 1, else 0, and true
     * is returned only for 3. A failed query stores nothing, so the next call asks again; a cached
     * 0 returns false with no query.
     */
    private boolean SearchRecordProtocol(AV_HANDLE lHandle) {
        CDevice device = (CDevice) lHandle;
        int type = device.getInfo(afk_device_info_type.dit_recordprotocol_type);
        if (-1 == type) {
            AV_IN_SysInfo param = new AV_IN_SysInfo();
            AV_OUT_SysInfo rspSysInfo = new AV_OUT_SysInfo();
            param.nType = SysInfoRequest.TYPE_DEVICE_PICTURE;
            if (!AVNetSDK.AV_QuerrySystemInfo(lHandle, param, rspSysInfo)) {
                return false;
            }
            RecordEnable recordEnable = (RecordEnable) rspSysInfo.val;
            if (recordEnable == null || recordEnable.isSupportNewA5Query != 1) {
                device.setInfo(afk_device_info_type.dit_recordprotocol_type, 0);
                return false;
            }
            device.setInfo(afk_device_info_type.dit_recordprotocol_type, 3);
            return true;
        } else if (type != 3) {
            return false;
        } else {
            return true;
        }
    }

    private void transformDIRINFO2(List lstDirInfo2) {
        if (m_lstFileInfo == null) {
            m_lstFileInfo = new LinkedList();
        }
        // Clearing reuses the list, so a list returned earlier by getPlayBackFileList or put into
        // a previous output changes too.
        m_lstFileInfo.clear();
        for (int i = 0; i < lstDirInfo2.size(); i++) {
            DIRINFO2 dirInfo2 = (DIRINFO2) lstDirInfo2.get(i);
            RecordFileInfo fileInfo = new RecordFileInfo();
            fileInfo.nCardNo = dirInfo2.nCardNo;
            fileInfo.nAudioOrVideo = dirInfo2.nAudioOrVideo;
            fileInfo.alarm = dirInfo2.alarm;
            fileInfo.nFileSize = dirInfo2.nFileSize;
            fileInfo.nStartCluster = dirInfo2.nStartCluster;
            fileInfo.nDriveNo = dirInfo2.nDriveNo;
            fileInfo.HInt = dirInfo2.HInt;
            fileInfo.ImportantRecID = dirInfo2.ImportantRecID;
            // Records with nAudioOrVideo 0 get RecType 4 whatever the device reported; all others
            // keep the device's value.
            if (dirInfo2.nAudioOrVideo == 0) {
                fileInfo.RecType = 4;
            } else {
                fileInfo.RecType = dirInfo2.RecType;
            }
            fileInfo.startTime.nYear = dirInfo2.nSYear;
            fileInfo.startTime.nMonth = dirInfo2.nSMonth;
            fileInfo.startTime.nDay = dirInfo2.nSDay;
            fileInfo.startTime.nHour = dirInfo2.nSHour;
            fileInfo.startTime.nMinute = dirInfo2.nSMin;
            fileInfo.startTime.nSecond = dirInfo2.nSSec;
            fileInfo.endTime.nYear = dirInfo2.nEYear;
            fileInfo.endTime.nMonth = dirInfo2.nEMonth;
            fileInfo.endTime.nDay = dirInfo2.nEDay;
            fileInfo.endTime.nHour = dirInfo2.nEHour;
            fileInfo.endTime.nMinute = dirInfo2.nEMin;
            fileInfo.endTime.nSecond = dirInfo2.nESec;
            m_lstFileInfo.add(fileInfo);
        }
    }

    public List getPlayBackFileList() {
        return m_lstFileInfo;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getPlaybackFileList(AV_HANDLE lHandle, AV_IN_QueryRecordInfo pQueryInfo, AV_OUT_QueryRecordInfo pOutInfo, CPlayBackFuncMdl playbackMdl) {
        CDevice device = (CDevice) lHandle;
        // The channel must be from 0 through channelcount, or 255; with 4 channels, 0 to 4 and 255
        // pass and 5 fails.
        if (pQueryInfo == null || pQueryInfo.stuStartTime == null || pQueryInfo.stuEndTime == null || pQueryInfo.nChannelID < 0 || (pQueryInfo.nChannelID > device.getDevInfo().channelcount && pQueryInfo.nChannelID != 255)) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
            return null;
        }
        boolean isSearchRecordProtocol = false;
        // For any other record type isSearchRecordProtocol stays false.
        if (pQueryInfo.nRecordType == 9) {
            isSearchRecordProtocol = SearchRecordProtocol(lHandle);
        }
        List lstFileInfo = new LinkedList();
        boolean bFinished = false;
        AV_Time stuStartTime = pQueryInfo.stuStartTime;
        AV_Time stuEndTime = pQueryInfo.stuEndTime;
        // The first request passes 0 to setParam and every later page passes 1.
        boolean start = true;
        while (!bFinished) {
            SearchRecordRequest req = new SearchRecordRequest();
            req.setParam(stuStartTime, stuEndTime, pQueryInfo.nChannelID, pQueryInfo.nRecordType, pQueryInfo.nSubType, start ? 0 : 1, true, isSearchRecordProtocol);
            COperate operate = new COperate(OpType.REQ_SEARCH_RECORD);
            operate.setSendPDU(req);
            operate.setRecvPDU(new SearchRecordResponse());
            Log.d("Search", "Begin to search of time from " + stuStartTime.toString() + " to " + stuEndTime.toString());
            // Each page waits up to nWaitTime; any failure discards the pages already collected
            // and returns null with AV_NET_WAIT_TIMEOUT.
            if (playbackMdl.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime) == 0) {
                SearchRecordResponse rsp = (SearchRecordResponse) operate.getRecvPDU();
                DIRINFO2[] searchResult = rsp.m_searchResult;
                int searchResultLength = searchResult.length;
                // a page with fewer than 16 records is the last one
                if (searchResultLength < 16) {
                    bFinished = true;
                }
                DIRINFO2 latestRecord = null;
                for (int i = 0; i < searchResultLength; i++) {
                    latestRecord = searchResult[i];
                    AV_Time newEndTime = new AV_Time(searchResult[i].nEYear, searchResult[i].nEMonth, searchResult[i].nEDay, searchResult[i].nEHour, searchResult[i].nEMin, searchResult[i].nESec, 0);
                    AV_Time newStartTime = new AV_Time(searchResult[i].nSYear, searchResult[i].nSMonth, searchResult[i].nSDay, searchResult[i].nSHour, searchResult[i].nSMin, searchResult[i].nSSec, 0);
                    // A record starting after the requested end, or ending before the requested
                    // start, ends the search. The rest of that page is discarded.
                    if (ProtocolDefine.timeCmp(pQueryInfo.stuEndTime, newStartTime) < 0 || ProtocolDefine.timeCmp(pQueryInfo.stuStartTime, newEndTime) > 0) {
                        bFinished = true;
                        break;
                    } else if (ProtocolDefine.timeCmp(newEndTime, newStartTime) < 0) {
                        continue;
                    } else if (m_queryRecordParam.nRecordType == 9) {
                        if (searchResult[i].nAudioOrVideo == 0) {
                            lstFileInfo.add(searchResult[i]);
                        }
                    } else {
                        lstFileInfo.add(searchResult[i]);
                    }
                }
                start = false;
                // The next page starts at the end time of this page's last record, even a skipped
                // one; a last record ending at 10:15:00 gives a next request from 10:15:00 to the
                // original end.
                if (!bFinished && latestRecord != null) {
                    stuStartTime = new AV_Time(latestRecord.nEYear, latestRecord.nEMonth, latestRecord.nEDay, latestRecord.nEHour, latestRecord.nEMin, latestRecord.nESec, 0);
                }
            } else {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return null;
            }
        }
        return lstFileInfo;
    }

    public boolean getPlaybackRecordList(AV_HANDLE hLogin, AV_IN_QueryRecordInfo queryRecordInfo, AV_OUT_QueryRecordInfo recordInfo, CPlayBackFuncMdl playbackMdl) {
        boolean retval = false;
        // Stored before the list call because getPlaybackFileList reads it.
        m_queryRecordParam = queryRecordInfo;
        List lstFileInfo = getPlaybackFileList(hLogin, queryRecordInfo, recordInfo, playbackMdl);
        if (lstFileInfo != null) {
            // An empty result sets AV_NO_Record and returns false; a null list already had its
            // error set by getPlaybackFileList.
            if (lstFileInfo.size() == 0) {
                CManager.instance().setLastError(AVNetSDK.AV_NO_Record);
            } else {
                transformDIRINFO2(lstFileInfo);
                // The output receives the shared list itself, which the next query clears and
                // refills.
                recordInfo.recordFileList = m_lstFileInfo;
                retval = true;
            }
        }
        return retval;
    }
}
