/*
 * Parses a record-plan reply into record.tables, one RecordOption per table in the Record list. It
 * reads each table's pre-record time, redundancy, snapshot and stream values, plus up to 7 days of
 * 6 time-section strings. A missing list returns false and leaves record alone; a parse error sets
 * mRetCode to 1 and returns false. Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * F5 record plan reply {"Record":[{"PreRecord":n,"Redundancy":0|1,"SnapShot":0|1,"Stream":n,
 * "TimeSection":[7 x [6 x "E HH:MM:SS-HH:MM:SS"]]}]}, E being the record-type mask.
 */
public class RP_GetRecordPlanResponseF5 implements IPDU {
    public int mRetCode;
    public Record record = new Record();

    @Override
    public boolean Deserialize(byte[] data) {
        // The device's code is read first, so it is kept even when the table list is missing.
        mRetCode = F5Json.code(data);
        try {
            JSONArray list = F5Json.tables(data, "Record");
            if (list == null) {
                return false;
            }
            RecordOption[] tables = new RecordOption[list.length()];
            for (int i = 0; i < tables.length; i++) {
                JSONObject t = list.getJSONObject(i);
                RecordOption o = new RecordOption();
                o.preRecord = t.optInt("PreRecord");
                // Only 1 counts as true; an absent key or any other number gives false.
                o.redundancy = t.optInt("Redundancy") == 1;
                o.snapShot = t.optInt("SnapShot") == 1;
                o.stream = t.optInt("Stream");
                JSONArray days = t.optJSONArray("TimeSection");
                // Days past 7 and sections past 6 are ignored, and cells the reply lacks keep what
                // RecordOption holds.
                for (int d = 0; days != null && d < days.length() && d < 7; d++) {
                    JSONArray day = days.getJSONArray(d);
                    for (int s = 0; s < day.length() && s < 6; s++) {
                        TimeSection section = TimeSection.parse(day.getString(s));
                        // RP_SetRecordPlanRequestF5 writes getRecordMask back as E, so this runs
                        // on every parsed section.
                        section.serializeRecordType();
                        o.stuTimeSect[d][s] = section;
                    }
                }
                tables[i] = o;
            }
            // Assigned only once every table has parsed, so a failure part-way leaves the earlier
            // tables in place.
            record.tables = tables;
        } catch (JSONException e) {
            e.printStackTrace();
            mRetCode = 1;
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mRetCode = 1;
            return false;
        }
        return true;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }
}
