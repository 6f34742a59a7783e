/*
 * Decodes a motion-detect configuration reply into MotionDetectOption tables stored in
 * mMotionDetect. Deserialize reads the status byte, converts the UTF-8 JSON after the header, and
 * hands each table object to getTable. getTable fills defaults, decodes the region bit strings,
 * and delegates the event handler to JSONHelper. Results are read from the public fields, since
 * Deserialize returns false and Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack.json;

import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.entity.config.EventHandler;
import com.mm.android.avnetsdk.protocolstack.entity.config.JSONHelper;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.MotionDetectOption;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MD_GetMotionDetectResponseF5
  implements IPDU
{
  /**
   * 0 means success. Otherwise it holds the device's status byte as a signed value, or 1 after a
   * parse failure.
   */
  public int mRetCode = 0;
  private JSONHelper mJsonHelper;
  public MotionDetect mMotionDetect;

  public MD_GetMotionDetectResponseF5()
  {
    this.mMotionDetect = new MotionDetect();
    this.mJsonHelper = new JSONHelper();
  }

  private MotionDetectOption getTable(JSONObject table)
    throws JSONException
  {
    MotionDetectOption option = new MotionDetectOption();
    // Absent fields default to disabled, level 1, an 18 row by 22 column grid and no region rows.
    option.enable = table.optInt("En", 0) == 1;
    option.level = table.optInt("Level", 1);
    option.row = table.optInt("Row", 18);
    option.col = table.optInt("Col", 22);
    // A missing "Region" array gives an empty region array rather than null.
    JSONArray regions = table.optJSONArray("Region");
    int count = regions == null ? 0 : regions.length();
    option.region = new long[count];
    for (int j = 0; j < count; j++)
    {
      // The first character of the bit string becomes the lowest bit
      option.region[j] = Long.parseLong(reverseString(regions.getJSONObject(j).getString("En")), 2);
    }
    // "EventHandler" is required; getJSONObject throws if it is absent, failing the whole reply.
    JSONObject handlerJson = table.getJSONObject("EventHandler");
    EventHandler eventHandler = new EventHandler();
    this.mJsonHelper.deserializeF5EventHandler(handlerJson, eventHandler);
    option.eventHandler = eventHandler;
    return option;
  }

  private String reverseString(String str)
  {
    return new StringBuffer(str).reverse().toString();
  }

  @Override
  public boolean Deserialize(byte[] data)
  {
    // The status byte is read before any length check, so data must hold at least 13 bytes, and a
    // successful reply at least HEADER_LEN bytes.
    this.mRetCode = data[12];
    if (this.mRetCode == 0)
    {
      // The JSON body follows a 32-byte header
      int length = data.length;
      byte[] body = new byte[length - ProtocolDefine.HEADER_LEN];
      System.arraycopy(data, ProtocolDefine.HEADER_LEN, body, 0, length - ProtocolDefine.HEADER_LEN);
      try
      {
        String text = new String(body, "utf-8");
        JSONObject json = new JSONObject(text);
        MotionDetectOption[] options = null;
        // A missing "MotionDetect" key throws and sets the code to 1; a value that is neither an
        // array nor an object stores null tables.
        Object motionDetect = json.get("MotionDetect");
        if (motionDetect instanceof JSONArray)
        {
          int count = ((JSONArray)motionDetect).length();
          options = new MotionDetectOption[count];
          for (int k = 0; k < count; k++)
            options[k] = getTable(((JSONArray)motionDetect).getJSONObject(k));
        }
        else if (motionDetect instanceof JSONObject)
        {
          options = new MotionDetectOption[] { getTable((JSONObject) motionDetect) };
        }
        // Assigned only after every table parses, so a failure part way keeps the previous tables;
        // the code is then set to 1 (error) so the reply is not used.
        this.mMotionDetect.tables = options;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        this.mRetCode = 1;
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
        this.mRetCode = 1;
      }
    }
    return false;
  }

  @Override
  public byte[] Serialize()
  {
    return null;
  }
}
