/*
 * Base for JSON RPC requests sent as F6 packets. Subclasses supply the method name, an optional
 * params object and extra top-level fields. Serialize merges these with "object", "id" and an
 * optional session into one JSON body behind the header. Each instance takes a fresh sequence id
 * from SequenceHelper when it is constructed.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RPCRequest implements IPDU {
    /**
     * Sent as "object" and defaults to 0x1234 (4660) unless a caller changes it.
     */
    public int m_object = 0x1234;
    public int m_nSequenceID;
    public byte[] m_session;

    /**
     * Entries are written as top-level keys after the standard ones, so a key such as "id" would
     * replace them, and every key must be a String because of the cast.
     */
    public abstract Map getExtraValue();
    protected abstract String getMethod();

    protected abstract JSONObject getParam();


    public RPCRequest() {
        m_nSequenceID = SequenceHelper.getNextID();
    }

    @Override
    public byte[] Serialize() {
        byte[] bData = null;
        JSONObject base;
        try {
            base = new JSONObject();
            base.put("object", m_object);
            base.put("method", getMethod());

            JSONObject params = getParam();
            if (params == null) {
                // JSONObject.NULL keeps "params":null in the output, whereas a plain null would
                // drop the key.
                base.put("params", JSONObject.NULL);
            } else {
                base.put("params", params);
            }

            base.put("id", m_nSequenceID);
            // The session is optional; without it, neither the JSON "session" nor header bytes 24
            // to 27 are set, so those bytes stay zero.
            if (m_session != null) {
                int sessionID = ExtByte.FourBytesToInt(m_session, 0);
                LogHelper.d("door", "FourBytesToInt:会话ID： " + sessionID, null);
                base.put("session", sessionID);
            }

            // getExtraValue is called twice here, so a subclass that builds a new map on each
            // call, such as OpenDoorRequest, builds it twice.
            if (getExtraValue() != null) {
                Iterator iter = getExtraValue().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    base.put((String) entry.getKey(), entry.getValue());
                }
            }
            String s = base.toString();
            Log.d("test", s);

            try {
                byte[] bJson = s.getBytes("utf-8");
                int nJsonLen = bJson.length;
                bData = new byte[ProtocolDefine.HEADER_LEN + nJsonLen];
                bData[0] = (byte) ProtocolDefine.CMD_F6;

                ExtByte.DWORD(bData, ProtocolDefine.OFF_BODY_LEN, nJsonLen);
                ExtByte.DWORD(bData, 8, m_nSequenceID);
                ExtByte.DWORD(bData, 16, nJsonLen);

                if (m_session != null) {
                    System.arraycopy(m_session, 0, bData, 24, 4);
                }
                System.arraycopy(bJson, 0, bData, ProtocolDefine.HEADER_LEN, nJsonLen);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns null when building the JSON fails.
        return bData;
    }

    @Override
    public boolean Deserialize(byte[] bData) {
        return false;
    }
}
