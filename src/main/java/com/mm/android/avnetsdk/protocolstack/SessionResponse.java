/*
 * Splits the F4 reply text on CRLF into trimmed key/value pairs at each line's first colon. Lines
 * without a key are skipped, a repeated key keeps its last value, and an empty map returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

/** An F4 reply: each "Key:Value" line of the text into mMap. */
public class SessionResponse implements IPDU {
	public Map<String, String> mMap = new HashMap<String, String>();

	@Override
	public boolean Deserialize(byte[] data) {
		mMap.clear();
		for (String line : ProtocolDefine.bodyText(data).split("\r\n")) {
			int i = line.indexOf(':');
			if (i > 0) {
				mMap.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		return !mMap.isEmpty();
	}

	@Override
	public byte[] Serialize() {
		return null;
	}
}
