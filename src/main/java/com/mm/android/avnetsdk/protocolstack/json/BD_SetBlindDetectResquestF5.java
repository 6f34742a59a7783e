/*
 * Serializes one BlindDetectOption as the only table of an F5 SetConfig body and frames it for the
 * given channel with m_nSequence, which the caller sets before Serialize. The channel and
 * alarm-out counts fix the length of the Record and AlarmOut bit strings; for example, chnCount 4
 * with record mask 5 gives "1010".
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** F5 SetConfig of one channel's blind detection, keys as BD_GetBlindDetectResponseF5 reads them. */
public class BD_SetBlindDetectResquestF5 implements IPDU {
    public String m_strCfgName = "BlindDetect";
    public int m_nChannel;
    public int m_nSequence;
    private BlindDetectOption m_option;
    private int m_nChnCount;
    private int m_nAlarmOutCount;

    public BD_SetBlindDetectResquestF5(BlindDetectOption option, int chnCount, int alarmOutCount, int channel) {
        m_option = option;
        m_nChnCount = chnCount;
        m_nAlarmOutCount = alarmOutCount;
        m_nChannel = channel;
    }

    @Override
    public byte[] Serialize() {
        try {
            JSONObject handler = new JSONObject();
            new JSONHelper().serializeF5EventHandler(handler, m_option.eventHandler, m_nChnCount, m_nAlarmOutCount);
            // A null region is dropped from the table by org.json rather than sent as null.
            JSONObject t = new JSONObject().put("En", m_option.enable ? 1 : 0).put("Level", m_option.level)
                    .put("Region", m_option.region).put("EventHandler", handler);
            return NewConfigSetRequest.frame(new JSONObject().put(m_strCfgName, new JSONArray().put(t)), m_strCfgName,
                    m_nChannel, m_nSequence);
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException yields null in place of a frame.
            return null;
        }
    }

    @Override
    public boolean Deserialize(byte[] data) {
        return false;
    }
}
