/*
 * Parses the device's reply to an encode-config query into Encode objects. Deserialize checks the
 * return code in the header and, on success, decodes the UTF-8 JSON body. It then takes
 * params.table as either one table or an array of tables. JSONObjectToEncode turns each table into
 * an Encode by running parseEncodeOption over up to three entries of each format array.
 * mEncodeList is never cleared, so results from repeated Deserialize calls pile up.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.entity.config.Encode;
import com.mm.android.avnetsdk.protocolstack.entity.config.EncodeOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CM_GetConfigEncodeResponse implements IPDU
{

    public int mRetCode;
    public List   mEncodeList;

    public CM_GetConfigEncodeResponse()
    {
        mRetCode = 0;
        mEncodeList = new ArrayList();
    }

    /**
     * MainFormat, ExtraFormat and SnapFormat must all be present as arrays. Otherwise getJSONArray
     * throws, and the whole Deserialize fails.
     */
    private Encode JSONObjectToEncode(JSONObject tableObject)
            throws JSONException
    {
        Encode encode = new Encode();

        // i <= length-1 is i < length, capped at 3. With two MainFormat entries, only slots 0 and
        // 1 are set and slot 2 is left as Encode made it.
        for (int i = 0; i < 3
                && i <= tableObject.getJSONArray("MainFormat").length() - 1; i++)
        {
            JSONObject record;
            encode.mainFormat[i] = new EncodeOption();
            record = tableObject.getJSONArray("MainFormat").getJSONObject(i);
            parseEncodeOption(encode.mainFormat[i], record);
        }

        for (int i = 0; i < 3
                && i <= tableObject.getJSONArray("ExtraFormat").length() - 1; i++)
        {
            JSONObject record;

            encode.extraFormat[i] = new EncodeOption();
            record = tableObject.getJSONArray("ExtraFormat").getJSONObject(i);
            parseEncodeOption(encode.extraFormat[i], record);
        }

        // A missing SnapFormat still throws from this loop condition, which is outside the try.
        for (int i = 0; i < 3
                && i <= tableObject.getJSONArray("SnapFormat").length() - 1; i++)
        {
            JSONObject record;

            // Only SnapFormat tolerates a bad element: if entry i is not an object, its slot is
            // skipped rather than failing the table.
            try
            {
                record = tableObject.getJSONArray("SnapFormat").getJSONObject(
                        i);
                encode.snapFormat[i] = new EncodeOption();
            }
            catch (JSONException ex)
            {
                continue;
            }
            parseEncodeOption(encode.snapFormat[i], record);
        }
        return encode;
    }

    /**
     * All reads are opt*, so missing keys give 0, false or "" instead of throwing.
     * CustomResolutionName and Profile default to null. When the whole Audio or Video object is
     * absent, those fields keep their prior values.
     */
    private void parseEncodeOption(EncodeOption encodeOption,
            JSONObject recordObject)
    {
        encodeOption.AudioEnable = recordObject.optBoolean("AudioEnable");
        encodeOption.VideoEnable = recordObject.optBoolean("VideoEnable");

        JSONObject temp;
        temp = recordObject.optJSONObject("Audio");
        if (temp != null)
        {
            encodeOption.AudioBitRate = temp.optInt("Bitrate");
            encodeOption.AudioCompression = temp.optString("Compression");
            encodeOption.AudioFrequency = temp.optInt("Frequency");
            encodeOption.AudioDepth = temp.optInt("Depth");
            encodeOption.AudioPacketPeriod = temp.optInt("PacketPeriod", 0);
            encodeOption.AudioMode = temp.optInt("Mode", 0);
            encodeOption.AudioPack = temp.optString("Pack");
            
        }
        
        temp = recordObject.optJSONObject("Video");
        if (temp != null)
        {
            encodeOption.VideoCompression = temp.optString("Compression");
            encodeOption.VideoWidth = temp.optInt("Width");
            encodeOption.VideoHeight = temp.optInt("Height");
            encodeOption.VideoCustomResolutionName = temp.optString(
                    "CustomResolutionName", null);
            encodeOption.VideoBitRateControl = temp
                .optString("BitRateControl");
            encodeOption.VideoBitRate = temp.optInt("BitRate");
            encodeOption.VideoSize = temp.optInt("Size", 0);
            encodeOption.VideoFPS = temp.optInt("FPS");
            encodeOption.VideoGOP = temp.optInt("GOP");
            encodeOption.VideoQualityRange = temp
                .optInt("QualityRange", 0);
            encodeOption.VideoQuality = temp.optInt("Quality");
            encodeOption.VideoPack = temp.optString("Pack");
            encodeOption.VideoProfile = temp.optString("Profile", null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean Deserialize(byte[] inBuffer)
    {
        // Byte 12 of the header is the device return code, read as a signed byte. Any non-zero
        // value skips parsing, yet the method still returns true; callers must check mRetCode.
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
                JSONObject jParms = jObject.getJSONObject("params");
                Encode encode;
                // A table that is neither an object nor an array adds nothing, and the call still
                // succeeds.
                Object table = jParms.get("table");
                if (table instanceof JSONObject)
                {
                    JSONObject tableObject = (JSONObject) table;
                    encode = JSONObjectToEncode(tableObject);
                    mEncodeList.add(encode);
                }
                else if (table instanceof JSONArray)
                {
                    JSONArray array = (JSONArray) table;
                    int size = array.length();
                    for (int i = 0; i < size; i++)
                    {
                        JSONObject jsoTable = array.getJSONObject(i);
                        encode = JSONObjectToEncode(jsoTable);
                        mEncodeList.add(encode);
                    }
                }
              
            } catch (Exception e)
            {
                // On failure mRetCode is forced to 1, and mEncodeList keeps any tables parsed
                // before the error.
                mRetCode = 1;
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
