/*
 * Decodes the body as UTF-8, splits it on && and parses each entry at its last colon into a name
 * and a list of Integer auth ids. mMapAllUser is not cleared, so a second Deserialize adds to the
 * entries already there.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account list: after the 32-byte header, UTF-8 entries "name:authId,authId,..." joined by
 * "&&" (the auth list's separator). mMapAllUser maps each name to its auth ids.
 */
public class UAUserAccountResponse implements IPDU {
	public Map mMapAllUser = new HashMap();

	@Override
	public byte[] Serialize() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean Deserialize(byte[] data) {
		if (data == null || data.length <= ProtocolDefine.HEADER_LEN) {
			return false;
		}
		try {
			String text = new String(data, ProtocolDefine.HEADER_LEN, data.length - ProtocolDefine.HEADER_LEN, "utf-8").trim();
			for (String entry : text.split("&&")) {
				// lastIndexOf lets a name contain ':', so "a:b:1" maps "a:b" to [1].
				int colon = entry.lastIndexOf(':');
				// Entries with no colon or an empty name are skipped.
				if (colon <= 0) {
					continue;
				}
				List ids = new ArrayList();
				// Blank ids are dropped, so "admin:1,,3" maps admin to [1, 3]. A non-numeric id
				// throws and makes the call return false, and entries read before it stay in the
				// map.
				for (String id : entry.substring(colon + 1).split(",")) {
					if (id.trim().length() > 0) {
						ids.add(Integer.valueOf(id.trim()));
					}
				}
				mMapAllUser.put(entry.substring(0, colon), ids);
			}
			return true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return false;
	}
}
