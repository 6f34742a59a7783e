/*
 * Builds the packet that writes one configuration table to the device. Serialize wraps mTable,
 * mMethodName and an optional channel in a "configManager.setConfig" JSON request. It places that
 * request after a fixed header carrying the command byte, the body length twice, the sequence id
 * and the raw session bytes. m_session must hold at least four bytes before Serialize is called.
 * Deserialize parses nothing and always reports false.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class CM_ConfigSetRequest implements IPDU
{
    
    public CM_ConfigSetRequest()
    {
        
    }
    public CM_ConfigSetRequest(int mChannelID, String mMethodName,
            Object mTable, int m_nSequenceID, byte[] m_session)
    {
        this.mChannelID = mChannelID;
        this.mMethodName = mMethodName;
        this.mTable = mTable;
        this.m_nSequenceID = m_nSequenceID;
        this.m_session = m_session;
    }

    /**
     * -1 means no channel, and Serialize then leaves the "channel" key out of params.
     */
    public int mChannelID = -1;
    public String mMethodName;
    public Object mTable;
    
    public int m_nSequenceID;
    public byte[] m_session;

    @Override
    public boolean Deserialize(byte[] inBuffer)
    {
        return false;
    }

    @Override
    public byte[] Serialize()
    {
        byte[] packet = null;
        try
        {
            JSONObject params = new JSONObject();
            params.put("table", mTable);
            params.put("name", mMethodName);
            if (mChannelID != -1)
            {
                params.put("channel", mChannelID);
            }
            // The first four session bytes are read as a little-endian int; e.g. bytes 01 00 00 00
            // give session 1. Fewer than four bytes throw here, and that exception is not caught
            // below.
            ByteBuffer buffer = ByteBuffer.wrap(m_session);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int session = buffer.getInt(0);

            JSONObject jsoSend = new JSONObject();
            jsoSend.put("params", params);
            jsoSend.put("method", "configManager.setConfig");
            jsoSend.put("id", m_nSequenceID);
            jsoSend.put("session", session);

            byte[] body = jsoSend.toString().getBytes("utf-8");
            int length = body.length;

            // 32字节包头 + JSON正文
            packet = new byte[length + ProtocolDefine.HEADER_LEN];
            packet[0] = (byte) ProtocolDefine.CMD_F6;
            ExtByte.DWORD(packet, ProtocolDefine.OFF_BODY_LEN, length);
            // Offset 8 carries the sequence id, and offset 16 repeats the body length already
            // written at OFF_BODY_LEN.
            ExtByte.DWORD(packet, 8, m_nSequenceID);
            ExtByte.DWORD(packet, 16, length);
            // The session is copied as raw bytes, not as the int put into the JSON.
            System.arraycopy(m_session, 0, packet, 24, 4);
            System.arraycopy(body, 0, packet, ProtocolDefine.HEADER_LEN,
                    length);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Null if JSON building or UTF-8 encoding failed.
        return packet;
    }

}
