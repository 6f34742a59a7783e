/*
 * Builds the JSON body of a config-set request for one channel's motion detection and frames it
 * with that channel and m_nSequence, which the constructor leaves at 0. Serialize turns each
 * region row, a long bit mask, into a string of col characters and packs it with the enable flag,
 * level, grid size and an event handler that JSONHelper fills using the channel and alarm-output
 * counts. Deserialize reads nothing and returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.NewConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * F5 SetConfig of one channel's motion detection, the inverse of MD_GetMotionDetectResponseF5: each
 * region row as a bit string of Col characters, character 0 = column 0.
 */
public class MD_SetMotionDetectRequestF5 implements IPDU {
    public String m_strCfgName = "MotionDetect";
    public int m_nChannel;
    public int m_nSequence;
    private MotionDetectOption m_option;
    private int m_nChnCount;
    private int m_nAlarmOutCount;

    public MD_SetMotionDetectRequestF5(MotionDetectOption option, int chnCount, int alarmOutCount, int channel) {
        m_option = option;
        m_nChnCount = chnCount;
        m_nAlarmOutCount = alarmOutCount;
        m_nChannel = channel;
    }

    @Override
    public byte[] Serialize() {
        try {
            JSONArray region = new JSONArray();
            for (long row : m_option.region) {
                StringBuilder bits = new StringBuilder();
                for (int c = 0; c < m_option.col; c++) {
                    // Bit c of the row becomes character c, so with col 4 a row of 5 (binary 101)
                    // gives "1010"; a col of 0 gives an empty string.
                    bits.append((row >> c & 1) == 1 ? '1' : '0');
                }
                region.put(new JSONObject().put("En", bits.toString()));
            }
            JSONObject handler = new JSONObject();
            new JSONHelper().serializeF5EventHandler(handler, m_option.eventHandler, m_nChnCount, m_nAlarmOutCount);
            // The enable flag goes out as 1 or 0, not as a JSON boolean.
            JSONObject t = new JSONObject().put("En", m_option.enable ? 1 : 0).put("Level", m_option.level)
                    .put("Row", m_option.row).put("Col", m_option.col).put("Region", region)
                    .put("EventHandler", handler);
            // The single table is wrapped in an array under the config name.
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
