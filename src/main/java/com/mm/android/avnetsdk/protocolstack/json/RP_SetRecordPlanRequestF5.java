/*
 * Builds a config-set request for one channel's record plan, with keys that mirror the reply
 * parser's. It chooses a table with F5Json.pick and writes its days as arrays of section strings,
 * each led by that section's record-type mask. Booleans go out as 1 or 0. m_nChannel and
 * m_nSequence are set by the caller, since the constructor takes only the record.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.Record;
import com.mm.android.avnetsdk.protocolstack.entity.config.RecordOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.TimeSection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * F5 SetConfig of one channel's record plan (the only table, or the channel's of a full list), keys
 * as RP_GetRecordPlanResponseF5 reads them; E is each section's record types.
 */
public class RP_SetRecordPlanRequestF5 implements IPDU {
    public String m_strCfgName = "Record";
    public int m_nChannel;
    public int m_nSequence;
    private Record m_record;

    public RP_SetRecordPlanRequestF5(Record record) {
        m_record = record;
    }

    @Override
    public byte[] Serialize() {
        try {
            // m_nChannel both selects the table and goes into the frame, so it must be set before
            // this call.
            RecordOption o = F5Json.pick(m_record.tables, m_nChannel);
            JSONArray days = new JSONArray();
            for (TimeSection[] day : o.stuTimeSect) {
                JSONArray sections = new JSONArray();
                for (TimeSection s : day) {
                    // A null cell is written as a fresh section formatted with mask 0, so each day
                    // keeps its full count of entries.
                    sections.put(s == null ? new TimeSection().format(0) : s.format(s.getRecordMask()));
                }
                days.put(sections);
            }
            JSONObject t = new JSONObject().put("PreRecord", o.preRecord).put("Redundancy", o.redundancy ? 1 : 0)
                    .put("SnapShot", o.snapShot ? 1 : 0).put("Stream", o.stream).put("TimeSection", days);
            return NewConfigSetRequest.frame(new JSONObject().put(m_strCfgName, new JSONArray().put(t)), m_strCfgName,
                    m_nChannel, m_nSequence);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure yields null instead of a frame.
            return null;
        }
    }

    @Override
    public boolean Deserialize(byte[] data) {
        return false;
    }
}
