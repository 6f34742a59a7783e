/*
 * Collects the DeviceType of each entry in a getDeviceInfoAll reply into m_remoteDevices as
 * RemoteDevice objects.
 */
package com.mm.android.avnetsdk.protocolstack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoGetResponse extends RPCResponse {

	public List m_remoteDevices = null;
	public DeviceInfoGetResponse() {
		m_remoteDevices = new ArrayList();
	}
	
	public class RemoteDevice{
		public String m_deviceType;
		public String m_deviceClass;
	}

	/**
	 * This runs only when the inherited m_result flag is set. A missing params, infos or
	 * DeviceType throws JSONException, which is printed while the devices added before it stay in
	 * the list. Calling it twice appends the entries again, since the list is never cleared.
	 */
	public void parseJosonObject(JSONObject result) {
		try {
			if (m_result) {
				JSONObject params = result.getJSONObject("params");
				if (params != null) {
					JSONArray infos = params.getJSONArray("infos");
					if (infos != null){
						int nSize = infos.length();
						for(int i = 0; i < nSize; i ++){
							JSONObject infoObject = (JSONObject)infos.get(i);
							
							RemoteDevice remoteDevice = new RemoteDevice();
							remoteDevice.m_deviceType = infoObject.getString("DeviceType");
							m_remoteDevices.add(remoteDevice);
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
