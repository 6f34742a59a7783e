/*
 * Parses an F5 alarm GetConfig reply into one AlarmOption per JSON table and decodes each table's
 * F5 event handler through JSONHelper. Deserialize sets mRetCode from the reply byte and returns
 * false when the reply has no tables or the JSON fails to parse.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.entity.config.Alarm;
import com.mm.android.avnetsdk.protocolstack.entity.config.AlarmOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * F5 alarm reply {"Alarm":[{"En":0|1,"Name","SenseMethod","SensorType","EventHandler":{F5}}]}; the
 * tables go to alarm.tables.
 */
public class AM_GetAlarmResponseF5 implements IPDU {
    public int mRetCode;
    public Alarm alarm = new Alarm();

    @Override
    public boolean Deserialize(byte[] data) {
        // Set before parsing, so a reply without tables returns false with the device code kept.
        mRetCode = F5Json.code(data);
        try {
            JSONArray list = F5Json.tables(data, "Alarm");
            if (list == null) {
                return false;
            }
            JSONHelper helper = new JSONHelper();
            AlarmOption[] tables = new AlarmOption[list.length()];
            for (int i = 0; i < tables.length; i++) {
                JSONObject t = list.getJSONObject(i);
                AlarmOption o = new AlarmOption();
                // Only an exact 1 enables; a missing or other value disables.
                o.enable = t.optInt("En") == 1;
                // The null default keeps absent strings null rather than empty.
                o.name = t.optString("Name", null);
                o.senseMethod = t.optString("SenseMethod", null);
                o.sensorType = t.optString("SensorType", null);
                JSONObject handler = t.optJSONObject("EventHandler");
                if (handler != null) {
                    helper.deserializeF5EventHandler(handler, o.eventHandler);
                }
                tables[i] = o;
            }
            // Assigned only after every table has parsed, so a failure leaves alarm.tables as it
            // was.
            alarm.tables = tables;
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
