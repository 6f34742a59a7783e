package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reading an F5 GetConfig reply: code at [12], then {"<name>": table or [tables]}. */
final class F5Json {
    private F5Json() {
    }

    /** The tables under name, or null when the reply failed or holds none. */
    static JSONArray tables(byte[] data, String name) throws JSONException {
        if (data == null || data.length < ProtocolDefine.HEADER_LEN || data[12] != 0) {
            return null;
        }
        Object node = new JSONObject(ProtocolDefine.bodyText(data)).opt(name);
        if (node instanceof JSONObject) {
            return new JSONArray().put(node);
        }
        return node instanceof JSONArray ? (JSONArray) node : null;
    }

    static int code(byte[] data) {
        return data == null || data.length < 13 ? 1 : data[12];
    }

    /** The table for channel: the only one, or the channel's of a full list. */
    static <T> T pick(T[] tables, int channel) {
        return tables.length == 1 || channel < 0 || channel >= tables.length ? tables[0] : tables[channel];
    }
}
