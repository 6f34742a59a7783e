/*
 * Door-open RPC request that supplies the accessControl.openDoor method, null params and a
 * top-level numeric "target"; RPCRequest.Serialize assembles the packet.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenDoorRequest extends RPCRequest {
    private static final String METHOD_NAME = "accessControl.openDoor";

    public String m_target;

    private static final String TARGET = "target";


    @Override
    protected String getMethod() {
        return METHOD_NAME;
    }

    @Override
    protected JSONObject getParam() {
        return null;
    }

    @Override
    public Map getExtraValue() {
        Map map = new HashMap();
        // m_target must hold a decimal integer, because null or non-numeric text makes parseInt
        // throw NumberFormatException.
        map.put(TARGET, Integer.parseInt(m_target));
        return map;
    }
}
