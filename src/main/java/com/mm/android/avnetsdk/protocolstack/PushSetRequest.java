/*
 * Builds a configManager.setConfig packet that registers this phone for push notifications of the
 * listed event codes. Serialize gathers server addresses, credentials, device identity and a
 * Subscribes list into one table keyed by the register id. It wraps that table with the method,
 * session id and sequence id, then writes the UTF-8 JSON after a header carrying the F6 command.
 * The constructor fills only the register id, validity, credentials, push list, sequence and
 * session, so callers set the server fields and device name and ID directly.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSetRequest implements IPDU {
    public String m_registerId;
    public long m_periodOfValidity;
    public String m_strAuthServerAddr;
    public int m_nAuthServerPort;
    public String m_strPushServerAddr;
    public int m_nPushServerPort;
    public String m_strPushServerAddrMain;
    public int m_nPushServerPortMain;
    public String m_email;
    public String m_passWord;
    public String m_strDevName;
    public String m_strDevID;
    /**
     * Maps each event code to a Collection of indexes, or to null; the constructor replaces this
     * default map with the caller's.
     */
    public HashMap m_pushList = new HashMap();

    public int m_nSequenceID;
    /**
     * Needs at least four bytes, which are read as a little-endian session id for the JSON and
     * also copied raw into the header.
     */
    public byte[] m_session;

    public PushSetRequest() {
    }

    public PushSetRequest(String registerId, long periodOfValidity, String email, String passWord, HashMap pushList, int nSequenceID, byte[] session) {
        m_nSequenceID = nSequenceID;
        m_session = session;

        m_registerId = registerId;
        m_periodOfValidity = periodOfValidity;
        m_email = email;
        m_passWord = passWord;
        m_pushList = pushList;
    }

    @Override
    public byte[] Serialize() {

        byte[] bData = null;
        JSONObject base, params;
        try {
            base = new JSONObject();
            params = new JSONObject();
            JSONObject table = new JSONObject();
            JSONObject pushserver_main = new JSONObject();
            JSONArray subscribes = new JSONArray();

            table.put("ServerType", "Android");
            table.put("PeriodOfValidity", m_periodOfValidity);
            table.put("AuthServerAddr", m_strAuthServerAddr);
            table.put("AuthServerPort", m_nAuthServerPort);
            table.put("PushServerAddr", m_strPushServerAddr);
            table.put("PushServerPort", m_nPushServerPort);
            pushserver_main.put("Address", m_strPushServerAddrMain);
            pushserver_main.put("Port", m_nPushServerPortMain);
            table.put("PushServerMain", pushserver_main);
            table.put("User", m_email);
            table.put("Password", m_passWord);
            table.put("Certificate", "");
            table.put("SecretKey", "");
            table.put("DevName", m_strDevName);
            table.put("DevID", m_strDevID);

            // Each entry becomes {"Code": key, "Indexs": [...]}, in the iteration order of the
            // HashMap.
            Iterator iter = m_pushList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                JSONObject subscribe = new JSONObject();
                subscribe.put("Code", key);
                if (val == null) {
                    // org.json's put with a null value removes the key, so a null entry produces
                    // an object holding only "Code".
                    subscribe.put("Indexs", null);
                } else {
                    JSONArray array = new JSONArray((Collection) val);
                    subscribe.put("Indexs", array);
                }
                subscribes.put(subscribe);
            }

            table.put("Subscribes", subscribes);

            // The table object has a single key, the register id, under which the device stores
            // this configuration.
            params.put("table", new JSONObject().put(m_registerId, table));
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);

            ByteBuffer buffer = ByteBuffer.wrap(m_session);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // Session bytes 01 00 00 00 give session id 1.
            int sessionID = buffer.getInt(0);
            base.put("method", "configManager.setConfig");
            base.put("params", params);
            base.put("session", sessionID);
            base.put("id", m_nSequenceID);

            try {
                byte[] bJson = base.toString().getBytes("utf-8");
                int nJsonLen = bJson.length;
                bData = new byte[ProtocolDefine.HEADER_LEN + nJsonLen];
                // Besides the length field and the sequence id at offset 8, the header repeats the
                // body length at offset 16 and holds the raw session bytes at offset 24.
                bData[0] = (byte) ProtocolDefine.CMD_F6;

                ExtByte.DWORD(bData, ProtocolDefine.OFF_BODY_LEN, nJsonLen);
                ExtByte.DWORD(bData, 8, m_nSequenceID);
                ExtByte.DWORD(bData, 16, nJsonLen);

                System.arraycopy(m_session, 0, bData, 24, 4);
                System.arraycopy(bJson, 0, bData, ProtocolDefine.HEADER_LEN, nJsonLen);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bData stays null if building the JSON fails, so callers receive null rather than an
        // exception.
        return bData;
    }

    @Override
    public boolean Deserialize(byte[] bData) {
        return false;
    }

}
