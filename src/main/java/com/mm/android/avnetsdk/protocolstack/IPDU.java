package com.mm.android.avnetsdk.protocolstack;

/** A protocol message: Serialize gives the whole packet (32-byte header + body), Deserialize reads one. */
public interface IPDU {
	byte[] Serialize();

	boolean Deserialize(byte[] data);
}
