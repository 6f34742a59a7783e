/*
 * Builds the packet that asks the device for encode capabilities. Serialize turns mConfig into
 * JSON through EncodeManagerParser and adds channel and stream only when a channel is set. It
 * wraps all of this in an "encode.getConfigCaps" request with the id and session, then prefixes
 * the same fixed header used by the config-set request. m_session needs at least four bytes.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.utilty.ExtByte;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.json.JSONObject;

public class EM_GetConfigCapsRequest implements IPDU
{
    public EM_GetConfigCapsRequest()
    {
    }
    public int m_nSequenceID;
    public byte[] m_session;
    public int mChannelID;
    public String mStreamType;
    public List mConfig;
    public EM_GetConfigCapsRequest(int m_nSequenceID, byte[] m_session,
            int mChannelID, String mStreamType, List mConfig)
    {
        this.m_nSequenceID = m_nSequenceID;
        this.m_session = m_session;
        this.mChannelID = mChannelID;
        this.mStreamType = mStreamType;
        this.mConfig = mConfig;
    }
    {
        // This instance initializer runs before either constructor's body. The four-argument
        // constructor therefore overwrites these defaults, and only the no-argument constructor
        // keeps channel -1, stream "Main" and config null.
        mChannelID = -1;
        mStreamType = "Main";
        mConfig = null;
    }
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
            Object config = EncodeManagerParser.encodeToJSONArray(mConfig);
            
            JSONObject params = new JSONObject();
            params.put("config", config);
            // Stream is sent only alongside a channel; with -1, neither key is written.
            if (mChannelID != -1)
            {
                params.put("channel", mChannelID);
                params.put("stream", mStreamType);
            }
            ByteBuffer buffer = ByteBuffer.wrap(m_session);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // The first four session bytes are read little-endian for the JSON field, while offset
            // 24 of the header gets the raw bytes.
            int session = buffer.getInt(0);
            JSONObject jsoSend = new JSONObject();
            jsoSend.put("method", "encode.getConfigCaps");
            jsoSend.put("params", params);
            jsoSend.put("id", m_nSequenceID);
            jsoSend.put("session", session);
            
            byte[] body = jsoSend.toString().getBytes("utf-8");
            int length = body.length;
            
            // 32字节包头 + JSON正文
            packet = new byte[length + ProtocolDefine.HEADER_LEN];
            packet[0] = (byte) ProtocolDefine.CMD_F6;
            ExtByte.DWORD(packet, ProtocolDefine.OFF_BODY_LEN, length);
            // Offsets 8 and 16 carry the sequence id and a second copy of the body length.
            ExtByte.DWORD(packet, 8, m_nSequenceID);
            ExtByte.DWORD(packet, 16, length);
            System.arraycopy(m_session, 0, packet, 24, 4);
            System.arraycopy(body, 0, packet, ProtocolDefine.HEADER_LEN, length);
        }
        catch (Exception e)
        {
            // Every failure, including a short m_session or a failure inside the mConfig
            // conversion, ends here, and Serialize returns null.
            e.printStackTrace();
        }
        return packet;
    }
}
