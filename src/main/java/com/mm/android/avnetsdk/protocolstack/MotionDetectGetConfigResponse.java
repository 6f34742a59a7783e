/*
 * Parses a reply to a motion-detection configuration query into a MotionDetect whose tables hold
 * one MotionDetectOption per entry. Deserialize checks the header status byte, decodes the UTF-8
 * JSON body that follows the header, and requires "result" to be true. It then hands each table
 * object to getTable, which reads the enable flag, the event handler (through the shared
 * JSONHelper), the level and the region values. The parsed object is stored in the inherited value
 * field only after every step succeeds.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionDetectGetConfigResponse extends F6CommonResponse {
	/**
	 * One instance is reused, so each successful Deserialize call overwrites its tables instead of
	 * building a new MotionDetect.
	 */
	private MotionDetect motionDetect = new MotionDetect();
	
	private JSONHelper jsonHelper = new JSONHelper();
	

    @Override
    public byte[] Serialize() {
        return super.Serialize();
    }

    @Override
    public boolean Deserialize(byte[] bData) {
        // Byte 12 of the header carries the device's return code, and any nonzero value ends
        // parsing with false before the body is read.
        nRetCode = bData[12];
        if(bData[12] != 0) {
            bOK = false;
        } else {
            bOK = true;
        }

        if(!bOK) {
            return false;
        }

        // The body is everything past the fixed header; a packet exactly HEADER_LEN long gives an
        // empty string, so the JSONObject constructor throws and the method returns false.
        int nBodyLen = bData.length - ProtocolDefine.HEADER_LEN;
        byte[] bJson = new byte[nBodyLen];
        System.arraycopy(bData, ProtocolDefine.HEADER_LEN, bJson, 0, nBodyLen);

        String strJson;
        JSONObject base;
        JSONObject params;
        try {
            strJson = new String(bJson, "utf-8");
            base = new JSONObject(strJson);
            bRetResult = base.getBoolean("result");
            if (!bRetResult) {
                return false;
            }
            params = base.getJSONObject("params");
            // "table" may be a single object or an array; any other type leaves tables null while
            // the method still returns true.
            Object table = params.get("table");
            MotionDetectOption[] motionDetectOptions = null;
            if(table instanceof JSONObject){	
                motionDetectOptions = new MotionDetectOption[1];
                motionDetectOptions[0] = getTable((JSONObject) table);
            }else if(table instanceof JSONArray){
                int len = ((JSONArray) table).length();
                motionDetectOptions = new MotionDetectOption[len];
                for(int i = 0; i <len;i++){
                    JSONObject json = ((JSONArray) table).getJSONObject(i);
                    motionDetectOptions[i] = getTable(json);
                }
            }
            motionDetect.tables = motionDetectOptions;
            value = motionDetect;
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    
    /**
     * A missing Enable, EventHandler, Level or Region key throws JSONException, which Deserialize
     * turns into a false result.
     */
    private MotionDetectOption getTable(JSONObject table)throws JSONException{
    	MotionDetectOption myTable = new MotionDetectOption();
        myTable.enable = table.getBoolean("Enable");
        JSONObject eJS = table.getJSONObject("EventHandler");
        EventHandler eventHandler = new EventHandler();
        jsonHelper.deserializeEventHandler(eJS, eventHandler);
        myTable.eventHandler = eventHandler;
        myTable.level = table.getInt("Level");
        JSONArray region = table.getJSONArray("Region");
        int length = region.length();
        myTable.region = new long[length];
        // Region values are copied in order as longs, so a three-element JSON array gives a
        // long[3] with the same values.
        for (int i = 0; i < length; i++) {
            myTable.region[i] = region.getLong(i);
        }
        return myTable;
    }

}
