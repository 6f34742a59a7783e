/*
 * Builds an F5 SetConfig body of the form {name: [table]} holding one alarm table and hands it to
 * NewConfigSetRequest.frame with the channel and sequence. Callers set m_nChannel and m_nSequence
 * before Serialize. The constructor only fixes the alarm and the two counts that set the length of
 * the Record and AlarmOut bit strings.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * F5 SetConfig of one channel's alarm input (the only table, or the channel's of a full list), keys
 * as AM_GetAlarmResponseF5 reads them; the counts size the event handler's bit strings.
 */
public class AM_SetAlarmRequestF5 implements IPDU {
    public String m_strCfgName = "Alarm";
    public int m_nChannel;
    public int m_nSequence;
    private Alarm m_alarm;
    private int m_nChnCount;
    private int m_nAlarmOutCount;

    public AM_SetAlarmRequestF5(Alarm alarm, int chnCount, int alarmOutCount) {
        m_alarm = alarm;
        m_nChnCount = chnCount;
        m_nAlarmOutCount = alarmOutCount;
    }

    @Override
    public byte[] Serialize() {
        try {
            // With four tables, channel 2 takes tables[2], while channel 7 or -1 falls back to
            // tables[0]; any channel takes tables[0] when there is only one table.
            AlarmOption o = F5Json.pick(m_alarm.tables, m_nChannel);
            JSONObject handler = new JSONObject();
            new JSONHelper().serializeF5EventHandler(handler, o.eventHandler, m_nChnCount, m_nAlarmOutCount);
            // org.json drops a key whose value is null, so a null name, sense method or sensor
            // type is left out of the table.
            JSONObject t = new JSONObject().put("En", o.enable ? 1 : 0).put("Name", o.name)
                    .put("SenseMethod", o.senseMethod).put("SensorType", o.sensorType).put("EventHandler", handler);
            return NewConfigSetRequest.frame(new JSONObject().put(m_strCfgName, new JSONArray().put(t)), m_strCfgName,
                    m_nChannel, m_nSequence);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean Deserialize(byte[] data) {
        return false;
    }
}
