/*
 * Parses the device's encode-capabilities reply into EncodeCapabilities objects. Deserialize
 * checks the header return code and then the JSON "result" flag. It reads params.caps as one
 * object or an array of objects, and JSONObjectToEncodeCap converts each one.
 * JSONObjectToEncodeCap reads three MainFormat and one ExtraFormat record through
 * parseEncodeCapabilities, whose strict get* calls make most fields mandatory. mCapabilities is
 * never cleared between calls.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapOption;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EM_GetConfigCapsResponse implements IPDU
{
    public EM_GetConfigCapsResponse()
    {
        
        super();
    }

    public int mRetCode;
    public boolean mRetResult;
    public List mCapabilities;
    
    {
        mRetCode = 0;
        mRetResult = false;
        mCapabilities = new ArrayList();
    }

    private EncodeCapabilities JSONObjectToEncodeCap(JSONObject tableObject)
            throws JSONException
    {
        EncodeCapabilities encodeCap = new EncodeCapabilities();
        JSONObject record;

        // Exactly three MainFormat records and one ExtraFormat record are read. Fewer throw
        // JSONException, and the whole reply is rejected.
        for (int i = 0; i < 3; i++)
        {
            encodeCap.mainFormat[i] = new EncodeCapOption();
            record = tableObject.getJSONArray("MainFormat").getJSONObject(i);
            parseEncodeCapabilities(encodeCap.mainFormat[i], record);
        }

        for (int i = 0; i < 1; i++)
        {
            encodeCap.extraFormat[i] = new EncodeCapOption();
            record = tableObject.getJSONArray("ExtraFormat").getJSONObject(i);
            parseEncodeCapabilities(encodeCap.extraFormat[i], record);
        }
        return encodeCap;
    }

    private void parseEncodeCapabilities(EncodeCapOption encodeCapOption,
            JSONObject recordObject) throws JSONException
    {

        JSONObject jsoTemp;
        JSONArray jarray;

        // isNull is true for both a missing key and a JSON null, so Audio is optional. When it is
        // present, its CompressionTypes array is required.
        if (!recordObject.isNull("Audio"))
        {
            jsoTemp = recordObject.getJSONObject("Audio");
            jarray = jsoTemp.getJSONArray("CompressionTypes");
            for (int j = 0; j < jarray.length(); j++)
            {
                encodeCapOption.AudioCompressionTypes
                        .add(jarray.getString(j));
            }
            encodeCapOption.AudioMaxBufferTime = jsoTemp.optInt(
                    "MaxBufferTime", 0);
        }

        // Video, its CompressionTypes, ResolutionTypes and BitRateOptions arrays, and FPSMax are
        // all required; any of them missing rejects the reply.
        jsoTemp = recordObject.getJSONObject("Video");
        jarray = jsoTemp.getJSONArray("CompressionTypes");
        for (int j = 0; j < jarray.length(); j++)
        {
            encodeCapOption.VideoCompressionTypes.add(jarray.getString(j));
        }
        jarray = jsoTemp.getJSONArray("ResolutionTypes");
        for (int j = 0; j < jarray.length(); j++)
        {
            String resolution = jarray.getString(j);
            // Any resolution name containing "5_1M" is replaced whole; e.g. "5_1M" becomes
            // "5_1M(2560*1920)".
            if (resolution.contains("5_1M"))
            {
                resolution = "5_1M(2560*1920)";
            }
            encodeCapOption.VideoResolutionTypes.add(resolution);
        }
        jarray = jsoTemp.getJSONArray("BitRateOptions");
        // BitRateOptions is read as [min, max] and needs at least two integer entries.
        encodeCapOption.BitRateMin = jarray.getInt(0);
        encodeCapOption.BitRateMax = jarray.getInt(1);
        encodeCapOption.FPSMax = jsoTemp.getInt("FPSMax");
        encodeCapOption.MaxBufferTime = jsoTemp.optInt("MaxBufferTime", 0);
        encodeCapOption.MaxROICount = jsoTemp.optInt("MaxROICount", 0);
        encodeCapOption.Channle = jsoTemp.optString("Channle", null);

        // With no H264Profile given, the list defaults to Baseline and Main.
        if(jsoTemp.isNull("H264Profile"))
        {
            encodeCapOption.H264Profile.add("Baseline");
            encodeCapOption.H264Profile.add("Main");
        }
        else 
        {
            jarray = jsoTemp.getJSONArray("H264Profile");
            for (int j = 0; j < jarray.length(); j++)
            {
                encodeCapOption.H264Profile.add(jarray.getString(j));
            }
        }


    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean Deserialize(byte[] inBuffer)
    {
        // A non-zero header code at byte 12 skips parsing and returns true, just as in the
        // encode-config response.
        mRetCode = inBuffer[12];
        if (mRetCode == 0)
        {
            int length = inBuffer.length;
            String jsonString;
            try
            {
                jsonString = new String(inBuffer,
                        ProtocolDefine.HEADER_LEN, length
                                - ProtocolDefine.HEADER_LEN, "utf-8");
                JSONObject jObject = new JSONObject(jsonString);
                mRetResult = jObject.getBoolean("result");
                if (!mRetResult)
                {
                    // A false result returns false before params is read, and mRetCode stays 0.
                    return false;
                }
                JSONObject jParms = jObject.getJSONObject("params");
                EncodeCapabilities encodeCap;
                Object caps = jParms.get("caps");
                if (caps instanceof JSONObject)
                {
                    JSONObject tableObject = (JSONObject) caps;
                    encodeCap = JSONObjectToEncodeCap(tableObject);
                    mCapabilities.add(encodeCap);
                }
                else if (caps instanceof JSONArray)
                {
                    JSONArray array = (JSONArray) caps;
                    int size = array.length();
                    for (int i = 0; i < size; i++)
                    {
                        JSONObject jsoTable = array.getJSONObject(i);
                        encodeCap = JSONObjectToEncodeCap(jsoTable);
                        mCapabilities.add(encodeCap);
                    }
                }
                
            } catch (Exception e)
            {
                // Unlike CM_GetConfigEncodeResponse, mRetCode is left unchanged on failure, and
                // mCapabilities keeps any entries added before the error.
                e.printStackTrace();
                return false;
            } 
        }
        return true;
    }

    @Override
    public byte[] Serialize()
    {
        return null;
    }

}
