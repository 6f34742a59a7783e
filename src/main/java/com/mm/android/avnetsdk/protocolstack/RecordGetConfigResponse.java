/*
 * Parses a reply to a record-configuration query into a Record whose tables hold one RecordOption
 * per entry. Deserialize checks the header status byte, decodes the JSON body, requires "result"
 * to be true, and accepts "table" as either an object or an array. getTable reads pre-record,
 * redundancy, snapshot, stream and a weekly schedule. Schedule strings such as "1
 * 08:00:00-17:30:00" are split into TimeSection objects stored by weekday and slot, limited by the
 * size of stuTimeSect. A malformed schedule entry throws JSONException, so Deserialize returns
 * false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordGetConfigResponse extends F6CommonResponse {
    /**
     * One instance is reused, so each successful parse overwrites its tables.
     */
    private Record record = new Record();

    @Override
    public byte[] Serialize() {
        return super.Serialize();
    }

    @Override
    public boolean Deserialize(byte[] bData) {
        // Byte 12 of the header is the device's return code, and any nonzero value returns false
        // before the body is touched.
        nRetCode = bData[12];
        if(bData[12] != 0) {
            bOK = false;
        } else {
            bOK = true;
        }

        if(!bOK) {
            return false;
        }

        // The body is everything after the fixed header; an empty body makes the JSONObject
        // constructor throw, so the method returns false.
        int nBodyLen = bData.length - ProtocolDefine.HEADER_LEN;
        byte[] bJson = new byte[nBodyLen];
        System.arraycopy(bData, ProtocolDefine.HEADER_LEN, bJson, 0, nBodyLen);

        String strJson;
        JSONObject base;
        JSONObject params;
        try {
            strJson = new String(bJson, "utf-8");
            base = new JSONObject(strJson);
            bRetResult = base.getBoolean("result");
            if (!bRetResult) {
                return false;
            }
            params = base.getJSONObject("params");
            // "table" may be one object or an array; any other type leaves tables null while the
            // method still returns true.
            Object table = params.get("table");
            RecordOption[] recordOptions = null;
            if(table instanceof JSONObject){
                recordOptions = new RecordOption[1];
                recordOptions[0] = getTable((JSONObject) table);
            }else if(table instanceof JSONArray){
                int len = ((JSONArray) table).length();
                recordOptions = new RecordOption[len];
                for(int i = 0; i <len;i++){
                    JSONObject json = ((JSONArray) table).getJSONObject(i);
                    recordOptions[i] = getTable(json);
                }
            }
            record.tables = recordOptions;

            value = record;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    private RecordOption getTable(JSONObject jsonTable)throws JSONException{
        RecordOption myTable = new RecordOption();
        // These fields are optional and default to 0 or false when absent, instead of failing.
        myTable.preRecord = jsonTable.optInt("PreRecord", 0);
        myTable.redundancy = jsonTable.optBoolean("Redundancy");
        myTable.snapShot = jsonTable.optBoolean("SnapShot");
        myTable.stream = jsonTable.optInt("Stream", 0);
        // A missing or empty TimeSection leaves stuTimeSect exactly as RecordOption created it.
        JSONArray timesectAllArray = jsonTable.optJSONArray("TimeSection");
        if(timesectAllArray == null){

        }else{
            int nTimesectAll = timesectAllArray.length();
            if (nTimesectAll <= 0) {

            } else {
                int nWeekday = 0;
                // at most seven weekdays are read
                do {
                    // The loop stops at the first of three limits: the end of the JSON array,
                    // weekday index 6, or the last row of stuTimeSect. The return leaves getTable
                    // directly.
                    if (nWeekday >= nTimesectAll || nWeekday > 6
                            || nWeekday >= myTable.stuTimeSect.length) {
                        return myTable;
                    }

                    JSONArray timeAllArray = timesectAllArray.getJSONArray(nWeekday);
                    // The slots read per day are capped at the smaller of the JSON count and the
                    // row length, so extra entries are ignored.
                    int nTimeCount = Math.min(timeAllArray.length(), myTable.stuTimeSect[nWeekday].length);
                    for (int nTime = 0; nTime < nTimeCount; nTime++) {
                        // Each slot entry must be a string, because the cast fails for any other
                        // type.
                        String strTime = (String) timeAllArray.get(nTime);
                        String[] s = strTime.split(" ");
                        TimeSection time = new TimeSection();
                        try {
                            // For "1 08:00:00-17:30:00", s is ["1", "08:00:00-17:30:00"], which
                            // gives nEnable 1, a begin time of 8:0:0 and an end time of 17:30:0.
                            if (s.length < 2) {
                                throw new JSONException("Invalid TimeSection: " + strTime);
                            }
                            time.nEnable = Integer.valueOf(s[0]);
                            String[] times = s[1].split("-");
                            if (times.length < 2) {
                                throw new JSONException("Invalid TimeSection: " + strTime);
                            }
                            String[] begintime = times[0].split(":");
                            String[] endtime = times[1].split(":");
                            if (begintime.length < 3) {
                                throw new JSONException("Invalid TimeSection: " + strTime);
                            }
                            time.nBeginHour = Integer.valueOf(begintime[0]);
                            time.nBeginMinute = Integer.valueOf(begintime[1]);
                            time.nBeginSecond = Integer.valueOf(begintime[2]);
                            // An end hour above 23, such as "24:00:00", is clamped to 23:59:59,
                            // and the end's minute and second parts are not checked in that case.
                            if (Integer.valueOf(endtime[0]) > 23) {
                                time.nEndHour = 23;
                                time.nEndMinute = 59;
                                time.nEndSecond = 59;
                            } else {
                                if (endtime.length < 3) {
                                    throw new JSONException("Invalid TimeSection: " + strTime);
                                }
                                time.nEndHour = Integer.valueOf(endtime[0]);
                                time.nEndMinute = Integer.valueOf(endtime[1]);
                                time.nEndSecond = Integer.valueOf(endtime[2]);
                            }
                        } catch (NumberFormatException e) {
                            throw new JSONException("Invalid TimeSection: " + strTime);
                        }
                        // serializeRecordType runs on each parsed section before the section is
                        // stored in its weekday slot.
                        time.serializeRecordType();
                        myTable.stuTimeSect[nWeekday][nTime] = time;
                    }

                    nWeekday++;
                } while (true);
            }
        }
        // Reached only when the schedule is missing or empty.
        return myTable;
    }

}
