/*
 * Parses an F5 blind-detection GetConfig reply into one BlindDetectOption per table and decodes
 * each table's F5 event handler through JSONHelper. mRetCode takes the reply byte first and is set
 * to 1 only when the JSON fails to parse.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** F5 blind detection reply {"BlindDetect":[{"En":0|1,"Level":n,"Region":"..","EventHandler":{F5}}]}. */
public class BD_GetBlindDetectResponseF5 implements IPDU {
    public int mRetCode;
    public BlindDetect mBlindDetect = new BlindDetect();

    @Override
    public boolean Deserialize(byte[] data) {
        mRetCode = F5Json.code(data);
        try {
            JSONArray list = F5Json.tables(data, "BlindDetect");
            // No tables, including a failed reply, returns false and leaves mBlindDetect.tables
            // unchanged.
            if (list == null) {
                return false;
            }
            JSONHelper helper = new JSONHelper();
            BlindDetectOption[] tables = new BlindDetectOption[list.length()];
            for (int i = 0; i < tables.length; i++) {
                JSONObject t = list.getJSONObject(i);
                BlindDetectOption o = new BlindDetectOption();
                o.enable = t.optInt("En") == 1;
                // A missing Level reads as 0 and a missing Region as an empty string, unlike the
                // null string defaults of the alarm reply.
                o.level = t.optInt("Level");
                o.region = t.optString("Region");
                JSONObject handler = t.optJSONObject("EventHandler");
                if (handler != null) {
                    helper.deserializeF5EventHandler(handler, o.eventHandler);
                }
                tables[i] = o;
            }
            // Replaced only after every table has parsed, so a partial list is never published.
            mBlindDetect.tables = tables;
        } catch (JSONException e) {
            e.printStackTrace();
            mRetCode = 1;
            return false;
        }
        return true;
    }

    @Override
    public byte[] Serialize() {
        return null;
    }
}
