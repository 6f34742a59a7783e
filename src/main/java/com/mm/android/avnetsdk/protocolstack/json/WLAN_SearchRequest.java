/*
 * Builds the packet that asks a device to scan for WLAN devices via netApp.scanWLanDevices, naming
 * the "eth2" interface. Serialize wraps method, params.name, id and session into JSON and places
 * the UTF-8 bytes after a binary header. The session's first 4 bytes are sent raw in the header
 * and as a little-endian int in the JSON. Failures return null, and Deserialize returns false.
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

public class WLAN_SearchRequest
  implements IPDU
{
  /**
   * Sent as params.name and chosen before Serialize runs, so changing it after construction
   * changes the interface scanned.
   */
  public String mMethodName = "eth2";
  public int m_nSequenceID;
  /**
   * Needs at least 4 bytes, or getInt and the header copy throw.
   */
  public byte[] m_session;

  public WLAN_SearchRequest(int sequenceID, byte[] session)
  {
    this.m_nSequenceID = sequenceID;
    this.m_session = session;
  }

  @Override
  public boolean Deserialize(byte[] data)
  {
    return false;
  }

  @Override
  public byte[] Serialize()
  {
    JSONObject request;
    try
    {
      JSONObject params = new JSONObject();
      params.put("name", this.mMethodName);
      ByteBuffer buffer = ByteBuffer.wrap(this.m_session);
      buffer.order(ByteOrder.LITTLE_ENDIAN);
      int session = buffer.getInt(0);
      request = new JSONObject();
      request.put("method", "netApp.scanWLanDevices");
      request.put("params", params);
      request.put("id", this.m_nSequenceID);
      request.put("session", session);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      return null;
    }
    try
    {
      byte[] body = request.toString().getBytes("utf-8");
      int length = body.length;
      // 32-byte header followed by the JSON body
      byte[] packet = new byte[ProtocolDefine.HEADER_LEN + length];
      // Sequence ID goes at offset 8, the body length at OFF_BODY_LEN and 16, and the session at
      // 24.
      packet[0] = (byte) ProtocolDefine.CMD_F6;
      ExtByte.DWORD(packet, ProtocolDefine.OFF_BODY_LEN, length);
      ExtByte.DWORD(packet, 8, this.m_nSequenceID);
      ExtByte.DWORD(packet, 16, length);
      System.arraycopy(this.m_session, 0, packet, 24, 4);
      System.arraycopy(body, 0, packet, ProtocolDefine.HEADER_LEN, length);
      return packet;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
