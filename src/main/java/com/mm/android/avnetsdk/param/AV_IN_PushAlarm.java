/*
 * Holds the input for push-alarm registration. It carries the addresses and ports of the
 * auth-token and push-message servers, with defaults, plus the device's id and name, the developer
 * account fields, the registration id and the phone's name. A raw push-list map rounds it out.
 */
package com.mm.android.avnetsdk.param;

import java.util.HashMap;

public class AV_IN_PushAlarm {
	public int 		nProtocolVersion = 1;
	public String   strAuthServerAddress = "https://www.google.com/accounts/ClientLogin"; // 用于获取authtoken的服务器地址
	public int      nAuthServerPort = 443; // 获取authtoken服务器监听端口 缺省是443
	public String   strPushServerAddress = "https://android.apis.google.com/c2dm/send"; //C2DM 消息发送服务器地址
	public int      nPushServerPort = 443;        // C2DM消息发送服务器监听端口 缺省是443
	public String   strPushServerAddressMain = "https://android.apis.google.com/c2dm/send"; // C2DM 消息发送服务器地址
	public int      nPushServerPortMain = 443;        // C2DM消息发送服务器监听端口 缺省是443
	/**
	 * Left at 0 unless the caller sets it.
	 */
	public long     nPeriodOfValidity;
	public String   strDevID;
	public String   strDevName;
	
	public String   strDeveloperEmail;
	public String   strDeveloperPassword;
	public String   strRegisterId;  // Device中注册的id
	
	public String   strConfigName;  // 手机名
	public HashMap   mapPushList;

	/**
	 * Both counters default to the string "0", not null.
	 */
	public String   strNoAnsweredNumbers = "0";
	public String   strAppID = "0";
}
