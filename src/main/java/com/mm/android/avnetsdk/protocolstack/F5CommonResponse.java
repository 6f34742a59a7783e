/*
 * Reads only the signed byte at offset 12. Input shorter than 13 bytes fails with bOK false.
 */
package com.mm.android.avnetsdk.protocolstack;

/** An F5 set reply: return code at [12], 0 = OK. */
public class F5CommonResponse implements IPDU {
	public boolean bOK;
	public int nRetCode;

	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length < 13) {
			bOK = false;
			return false;
		}
		nRetCode = data[12];
		bOK = nRetCode == 0;
		return bOK;
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
