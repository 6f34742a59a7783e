/*
 * Builds the RPC request VideoTalkPhone.getCallState, sending m_callID as its only parameter and
 * supplying the numeric target through getExtraValue for the RPCRequest base to use.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCallStateRequest extends RPCRequest 
{
    private static final String METHOD_NAME = "VideoTalkPhone.getCallState";

    public String m_callID;
    public String m_target;

    @Override
    public Map getExtraValue() 
    {
        Map map = new HashMap();
        // m_target must be decimal text, for example "7" becomes 7. Null or non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        map.put("target", Integer.parseInt(m_target));
        return map;
    }

    @Override
    protected String getMethod() 
    {
        return METHOD_NAME;
    }

    @Override    
    protected JSONObject getParam()
    {
        JSONObject params = new JSONObject();
        try 
        {
            params.put("callID", m_callID);
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        
        return params;
    }
}
