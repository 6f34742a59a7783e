/*
 * Builds the F6 JSON request {method, params {name, channel}, id, session} for
 * configManager.getConfig and frames it with ProtocolDefine.frameF6 using m_nSequenceID and
 * m_session. The class only sends requests, so Deserialize always returns false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * configManager.getConfig for the config named mMethodName. The channel is sent as given, -1
 * asking for every channel.
 */
public class CM_GetConfigRequest implements IPDU {
    public String mMethodName;
    public int mChannelID = -1;
    public int m_nSequenceID;
    public byte[] m_session;

    @Override
    public byte[] Serialize() {
        try {
            JSONObject request = new JSONObject();
            request.put("method", "configManager.getConfig");
            // A null mMethodName drops the name key, because org.json removes null values.
            request.put("params", new JSONObject().put("name", mMethodName).put("channel", mChannelID));
            request.put("id", m_nSequenceID);
            if (m_session != null && m_session.length >= 4) {
                // The session id is the first four bytes read little-endian, so 01 00 00 00 gives
                // 1; a null or shorter session leaves the key out.
                request.put("session", ByteBuffer.wrap(m_session).order(ByteOrder.LITTLE_ENDIAN).getInt(0));
            }
            return ProtocolDefine.frameF6(request.toString(), m_nSequenceID, m_session);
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
