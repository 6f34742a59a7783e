/*
 * Builds a GetConfig request packet whose JSON body names a configuration and a channel, placed
 * after a fixed-size header that carries the F5 command byte, the body length and the sequence
 * number. Deserialize does no parsing and returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

public class NewConfigGetRequest implements IPDU {
    public int m_nChannel;
    public String m_cfgName;
    public int m_nSequence;


    public NewConfigGetRequest() {
    }

    public NewConfigGetRequest(int nChannel, int nSequence, String cfgName) {
        m_nChannel = nChannel;
        m_nSequence = nSequence;
        m_cfgName = cfgName;
    }

    @Override
    public byte[] Serialize() {

        // The channel is sent one-based, so m_nChannel 0 becomes "Channel":1.
        String strJson = String.format("{\"Request\":{\"Channel\":%d,\"Name\":\"%s\",\"OperateType\":\"GetConfig\"}}", m_nChannel+1, m_cfgName);

        // The body length is the char count, and the final copy takes that many bytes, so cfgName
        // is expected to encode as one byte per char.
        int nJsonLen = strJson.length();

        byte bData[] = new byte[ProtocolDefine.HEADER_LEN + nJsonLen];
        bData[0] = (byte) ProtocolDefine.CMD_F5;
        ExtByte.DWORD(bData, ProtocolDefine.OFF_BODY_LEN, nJsonLen);
        ExtByte.DWORD(bData, 8, m_nSequence);

        System.arraycopy(strJson.getBytes(), 0, bData, ProtocolDefine.HEADER_LEN, strJson.length());

        return bData;
    }

    @Override
    public boolean Deserialize(byte[] bData) {
        return false;
    }
}
