/*
 * Parses a reply whose body after the fixed header is UTF-8 JSON with a boolean "result" and a
 * "params" object holding a "names" string array. The names are collected into a list and
 * published through the inherited value field. A non-zero status byte skips parsing but still
 * returns true, so callers must check bOK as well. Serialize defers to the parent.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class F6GetMemberNamesResponse extends F6CommonResponse
{
    private List names = null;

    @Override
    public boolean Deserialize(byte[] data)
    {
        // Byte 12 is stored in nRetCode before any check, so it is set even when the reply reports
        // a failure.
        nRetCode = data[12];
        try
        {
            bOK = data[12] == 0x0;    
            if (bOK)
            {
                // The body is everything past HEADER_LEN. A header-only frame gives an empty
                // string, which JSONObject rejects, so the method returns false from the
                // JSONException branch.
                byte[] result = new byte[data.length - ProtocolDefine.HEADER_LEN];
                System.arraycopy(data, ProtocolDefine.HEADER_LEN, result, 0, data.length - ProtocolDefine.HEADER_LEN);
                String text = new String(result, "utf-8");
                JSONObject json = new JSONObject(text);
                bRetResult = json.getBoolean("result");
                // A false result returns before value is set, leaving names null.
                if(!bRetResult)
                {
                    return false;
                }
                JSONObject params = json.getJSONObject("params");
                JSONArray memberNames = params.getJSONArray("names");
                names = new ArrayList();
                for(int i = 0; i < memberNames.length(); i++)
                {
                    names.add(memberNames.getString(i));
                }
                
                value = names;
            }
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
            return false;
        }
        catch (UnsupportedEncodingException e) 
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public byte[] Serialize()
    {
        return super.Serialize();
    }
}
