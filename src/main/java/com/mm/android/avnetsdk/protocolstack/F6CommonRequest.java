/*
 * Frames a JSON-RPC call with an empty params object inside the binary F6 header. Serialize reads
 * the session id from m_session and builds the method, params, id and session JSON. It encodes
 * that JSON as UTF-8, writes the header fields and copies the body after HEADER_LEN. It returns
 * null if building the JSON or encoding it fails.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class F6CommonRequest implements IPDU {
	
	public byte[] m_session;
	public int m_nSequenceID;
	public String mMethodName;
	
	public F6CommonRequest() {}
	public F6CommonRequest(String methodName, int seqID, byte[] session) {
		mMethodName = methodName;
		m_nSequenceID = seqID;
		m_session = session;
	}
	
	public boolean Deserialize(byte[] data) {
		return false;
	}
	
	public byte[] Serialize() {
		byte[] ret = null;
		
		JSONObject requestJSON = null;
		try {
			// m_session must hold at least four bytes; the first four, read little-endian, become
			// the numeric session field.
			ByteBuffer byteBuffer = ByteBuffer.wrap(m_session);				
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);				
			int nSessionID = byteBuffer.getInt(0);	
			
			JSONObject paramsJSON = new JSONObject();
			requestJSON = new JSONObject();
			requestJSON.put("method", mMethodName);
			requestJSON.put("params", paramsJSON);
			requestJSON.put("id", m_nSequenceID);
			requestJSON.put("session", nSessionID);
			
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		
		try {
			// An explicit UTF-8 encoding makes len a byte count, so the header length matches the
			// body even when the method name is not ASCII.
			byte[] contentBytes = requestJSON.toString().getBytes("utf-8");
			int len = contentBytes.length;
			
			int nRequestLen = len + ProtocolDefine.HEADER_LEN;
			byte[] bys = new byte[nRequestLen];
			bys[0] = (byte) ProtocolDefine.CMD_F6;
			
			// The body length goes both at OFF_BODY_LEN and at offset 16, and the sequence id at
			// offset 8, so the header's id matches the JSON id.
			ExtByte.DWORD(bys, ProtocolDefine.OFF_BODY_LEN, len);
			ExtByte.DWORD(bys, 8, m_nSequenceID);
			ExtByte.DWORD(bys, 16, len);
			
			// Offsets 24-27 carry the raw session bytes, while the JSON session field holds their
			// little-endian integer value.
			System.arraycopy(m_session, 0, bys, 24, 4);
			
			
			System.arraycopy(contentBytes, 0, bys, ProtocolDefine.HEADER_LEN, len);
			
			ret = bys;
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;

	}

}
