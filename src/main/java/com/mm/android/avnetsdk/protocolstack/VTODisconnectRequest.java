/*
 * Builds the RPC call that ends a video-talk call. It names the method
 * "VideoTalkPhone.disconnect", passes m_callID in the params, and passes m_target as an integer
 * extra value.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VTODisconnectRequest extends RPCRequest {

    private static final String METHOD_NAME = "VideoTalkPhone.disconnect";
    public String m_callID;
    public String m_target;

    @Override
    public Map getExtraValue() {
        Map extra = new HashMap();
        // m_target must hold decimal digits; null or other text makes parseInt throw out of this
        // method.
        extra.put("target", Integer.parseInt(m_target));
        return extra;
    }

    @Override
    protected String getMethod() {
        return METHOD_NAME;
    }

    @Override
    protected JSONObject getParam() {
        JSONObject params = new JSONObject();
        try {
            params.put("callID", m_callID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
