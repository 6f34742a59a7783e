/*
 * Client for the DDNS web services over SOAP 1.1 with ksoap2. Each public call builds a SoapObject
 * request, picks a server host from a device type constant, posts it through HttpTransportSE with
 * a five-second timeout, and turns the reply into a DDNSDevice or an integer code. Device lookups
 * go to the GetDeviceInterface endpoint, while registration, password change and password reset go
 * to RegisterInterface. Device replies arrive as JSON text or nested SoapObjects and are
 * normalised so DAHUA and QUICK domain names carry their full suffix. The instance is created
 * lazily by getInstance.
 */
package com.mm.android.ddns;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DDNSHelper {

	/**
	 * Hosts substituted into the endpoint templates by getDeviceURL and getUserURL.
	 */
	private static final String DAHUAURL = "www.dahuaddns.com";
	private static final String QUICKURL = "www.quickddns.com";
	private static final String P2PURL = "www.dahuap2p.com";
	private static final String P2PURL_OVERSEAS = "www.overseas-p2p.example"; //海外云
	/**
	 * Domain suffixes used both to detect a device's server in getDeviceByDomainName and to
	 * complete bare names returned by the servers.
	 */
	public static final String DAHUASTR = ".dahuaddns.com";
	public static final String QUICKSTR = ".quickddns.com";
	private static DDNSHelper mInstance;
	
	/**
	 * 定义设备类型，2（大华），1（迅播），0（海外云），3（P2P IP），4（国内云）
	 */
	public static final int DEVICE_DAHUA = 2;
	public static final int DEVICE_QUICK = 1;
	public static final int DEVICE_P2P_OVERSEAS = 0;
	/**
	 * DEVICE_P2P_IP has no host in either URL builder; in getDDNSDeviceList it only selects the
	 * branch that reads login credentials.
	 */
	private static final int DEVICE_P2P_IP = 3;
	public static final int DEVICE_P2P = 4;
	
	/**
	 * Every request object is created in this namespace, and the SOAP action passed to call is
	 * null throughout.
	 */
	private static final String NAMESPACE = "http://webservice.ddns.dahua.com/";
	/**
	 * 国家字符串数组。
	 */
	private static final String[] COUNTRYS = { "China", "US", "Spain", "UK",
			"Russia", "Canada", "Afghanistan", "Bangladesh", "Bhutan", "Burma",
			"Cambodia", "India", "Indonesia", "Japan", "Laos", "Malaysia",
			"Maldives", "Mongolia", "Nepal", "NorthKorea", "Pakistan",
			"Philippines", "Singapore", "SouthKorea", "SriLanka", "Thailand",
			"Turkey", "Vietnam", "Brunei", "Palestine", "Sikkim", "Albania",
			"Austria", "Belgium", "Bulgaria", "Croatia", "Cyprus", "Denmark",
			"Finland", "France", "Germany", "Greece", "Hungary", "Iceland",
			"Ireland", "Italy", "Liechtenstein", "Luxembourg", "Macedonia",
			"Malta", "Monaco", "Netherlands", "Norway", "Poland", "Portugal",
			"Romania", "SanMarino", "Slovenia", "Sweden", "Switzerland",
			"Yugoslavia", "Australien", "Fidschi", "Kiribati", "Nauru",
			"Neuseeland", "PapuaNeuguinea", "Salomonen", "Tonga", "Vanuatu",
			"Westsamoa", "Anguilla", "Argentina", "TheBahamas", "Barbados",
			"Belize", "Bermuda", "Bolivia", "Brazil", "BritishVirginIslands",
			"Canada", "Chile", "Colombia", "CostaRica", "Cuba",
			"DominicanRepublic", "Ecuador", "ElSalvador", "GreenlandNuuk",
			"Grenada", "Guadeloupe", "Guatemala", "Guyana", "Haiti",
			"Honduras", "Jamaica", "Martinique", "Mexico", "Montserrat",
			"Nicaragua", "Panama", "Paraguay", "Peru", "PuertoRico", "StLucia",
			"StVincentandtheGrenadines", "Suriname", "TrinidadandTobago",
			"Uruguay", "Venezuela", "VirginIslands", "Algeria", "Angola",
			"Benin", "Botswana", "Burundi", "Cameroon",
			"CentralAfricanRepublic", "Chad", "CongoRep", "Djibouti", "Egypt",
			"EquatorialGuinea", "Eritrea", "Ethiopia", "Gabon", "TheGambia",
			"Ghana", "Guinea", "GuineaBissau", "Kenya", "Lesotho", "Liberia",
			"Libya", "Madagasca", "Malawi", "Mali", "Mauritius", "Mauritania",
			"Morocco", "Mozambique", "Namibia", "Niger", "Nigeria", "Reunion",
			"RepublicoftheCongo", "Rwanda", "SaoTomeandPrincipe", "Senegal",
			"Seychelles", "SierraLeone", "Somalia", "SouthAfrica", "Sudan",
			"Swaziland", "Tanzania", "Togo", "Tunisia", "Uganda",
			"WesternSahara", "Zambia", "Zimbabwe" };
	/**
	 * Sent as superName with every registration request.
	 */
	private static final String SUPERUSER = "admin@ddns-service.example";
	/**
	 * Timeout in milliseconds for every HttpTransportSE created here.
	 */
	private static final int TIME_OUT = 5000;
	
	/**
	 * Protected, so instances come from getInstance or from subclasses.
	 */
	protected DDNSHelper() {
	}

	/**
	 * 用传递过来的SoapSerializationEnvelope访问指定的URL地址获取设备信息。
	 * @param deviceType        设备类型。
	 * @param envelope          调用webService的环境。
	 * @param deviceURL         调用webService的目标地址。
	 * @return 设备的信息-->{@link DDNSDevice}。
	 */
	private DDNSDevice getDeviceBySequence(int deviceType,
			SoapSerializationEnvelope envelope, String deviceURL) {
		// Any failure, whether network, a missing property or bad JSON, is caught and yields null,
		// which lets the public getDeviceBySequence move on to its next server.
		try {
			HttpTransportSE transport = new HttpTransportSE(deviceURL, TIME_OUT);
			transport.call(null, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			if (null != result) {
				String json = result.getPropertyAsString("return");//以前的服务器返回服务器可能会返回空值。
				// ksoap2 renders an empty element as the text anyType{}, so this marks a server
				// with no matching device.
				if(json.equals("anyType{}")){
					return null;
				}else{
					return jsonToDDNSDevice(new JSONObject(json), deviceType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获得设备的URL地址。
	 * 
	 * @param type
	 *            设备的类型。
	 * @return 获得一个完整的URL字符串。
	 * @see #DEVICE_DAHUA
	 * @see #DEVICE_QUICK
	 */
	private String getDeviceURL(int type) {
		// A type with no case, such as DEVICE_P2P_IP, returns the template with its %s still in
		// place.
		String temp = "http://%s/webservice/GetDeviceInterface?wsdl";
		String url = temp;
		switch (type) {
		case DEVICE_DAHUA:
			url = String.format(temp, DAHUAURL);
			break;
		case DEVICE_QUICK:
			url = String.format(temp, QUICKURL);
			break;
		case DEVICE_P2P_OVERSEAS://海外云
			url = String.format(temp, P2PURL_OVERSEAS);
			break;
		case DEVICE_P2P://国内云
			url = String.format(temp, P2PURL);
			break;
		}
		return url;
	}

	/**
	 * 获得类的唯一实例。
	 * 
	 * @return 类的实例。
	 */
	public static DDNSHelper getInstance() {
		// Created on the first call; later calls return the same object.
		if (mInstance == null) {
			mInstance = new DDNSHelper();
		}
		return mInstance;
	}

	/**
	 * 获得用户URL地址。
	 * 
	 * @param registerType
	 *            用户类型，迅播用户或者是大华用户。
	 * @return 完整的用户URL地址。
	 * @see #DEVICE_DAHUA
	 * @see #DEVICE_QUICK
	 */
	private String getUserURL(int registerType) {
		// Same host choice as getDeviceURL but for the account endpoint; types without a case also
		// return the unformatted template.
		String temp = "http://%s/webservice/RegisterInterface?wsdl";
		String url = temp;
		switch (registerType) {
		case DEVICE_DAHUA:
			url = String.format(temp, DAHUAURL);
			break;
		case DEVICE_QUICK:
			url = String.format(temp, QUICKURL);
			break;
		case DEVICE_P2P_OVERSEAS:
			url = String.format(temp, P2PURL_OVERSEAS);
			break;
		case DEVICE_P2P:
			url = String.format(temp, P2PURL);
			
			break;
		}
		return url;
	}

	private DDNSDevice jsonToDDNSDevice(JSONObject json, int type)
			throws JSONException {
		// devname, ipAddress, domainName and validdays are required and throw JSONException when
		// absent; the ports fall back to 0 and devSequence to an empty string.
		DDNSDevice device = new DDNSDevice();
		device.devname = json.getString("devname");
		device.httpport = json.optInt("httpport");
		device.ip = json.getString("ipAddress");
		device.port = json.optInt("port");
		device.rtspport = json.optInt("rtspport");
		device.url = json.getString("domainName");
		device.validdays = json.getLong("validdays");
		device.devSequence = json.optString("devSequence");

		// 云类型字符串
		String p2ptypeStr = json.optString("p2ptype");
		// 返回0表示p2p类型匹配
		if (0 == "VVP2P".compareToIgnoreCase(p2ptypeStr)) {//海外云同类型
			device.p2pType = 0;
		} else if (0 == "DHP2P".compareToIgnoreCase(p2ptypeStr)) {////国内云同类型
			if (type == DEVICE_P2P_OVERSEAS) {
				device.p2pType = 1;
			} else if(type == DEVICE_P2P){
				device.p2pType = 2;
			}
		}

		// Servers may return a bare host label: for DAHUA, "cam1" becomes "cam1.dahuaddns.com",
		// and a name that already ends with the suffix is left alone. Other types keep the name as
		// returned.
		switch (type) {
		case DEVICE_DAHUA: {
			if (!device.url.endsWith(DAHUASTR)) {
				device.url += DAHUASTR;
			}
			break;
		}
		case DEVICE_QUICK: {
			if (!device.url.endsWith(QUICKSTR)) {
				device.url += QUICKSTR;
			}
			break;
		}
		default:
			break;
		}
		return device;
	}

	/**
	 * FORGET 密码
	 * 
	 * @param email
	 *            用户邮箱
	 * @param language
	 *            语言
	 * @param type
	 *            DEVICE_DAHUA IS DAHUA SERVER<br>
	 *            DEVICE_QUICK IS QUICK DDNS SERVER
	 * @return 服务器返回的错误码，-1：网络异常
	 */
	public int forgetPassword(String email, String language, int type) {
		// Starts at -1, so any exception, including a non-numeric reply that Integer.parseInt
		// rejects, is reported as -1; an empty reply body counts as 0.
		int result = -1;
		String methodname = "forgetPassword";
		SoapObject request = new SoapObject(NAMESPACE, methodname);
		request.addProperty("userName", email);
		request.addProperty("language", language);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		String url = getUserURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
		try {
			transport.call(null, envelope);
			SoapObject returnobj = (SoapObject) envelope.bodyIn;
			if (null != returnobj) {
				String res = returnobj.getPropertyAsString("return");
				result = Integer.parseInt(res);
			} else {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String[] getCountrys() {
		// Returns the shared array itself, so a change made by one caller is seen by every later
		// caller.
		return COUNTRYS;
	}

	/**
	 * getDeviceList<br>
	 * 获取设备<br>
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param deviceList
	 *            [out]用于返回的设备列表
	 * @param type
	 *            DEVICE_DAHUA IS DAHUA SERVER<br>
	 *            DEVICE_QUICK IS QUICK DDNS SERVER
	 * @return errorCode,0:return success<li>-1:列表为空或网络异常<li>1、2:服务器返回的错误码
	 */
	public int getDDNSDeviceList(String userName, String password,
			List deviceList, int type) {
		// ret stays 0 when the reply has no data object, or when the server code is 0 or any value
		// other than 1 and 2.
		int ret = 0;
		// A null output list is rejected before any network traffic.
		if (null == deviceList) {
			return -1;
		}
		String methodname = "getDeviceList";
		SoapObject request = new SoapObject(NAMESPACE, methodname);
		request.addProperty("email", userName);
		request.addProperty("password", password);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		String url = getDeviceURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
		try {
			transport.call(null, envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			if (null != response) {
				// errorCode is read by name, while devices are read from position 1 onward, so
				// position 0 is never treated as a device.
				SoapObject data = (SoapObject) response.getProperty(0);
				if (data != null) {
					int errorcode = Integer.parseInt(data.getPropertyAsString("errorCode"));
					switch (errorcode) {
					case 0:
						int number = data.getPropertyCount();
						for (int i = 1; i < number; i++) {
							SoapObject device = (SoapObject) data.getProperty(i);
							String devName = device.getPropertyAsString("devname");
							String domainName = device.getPropertyAsString("domainName");
							// A missing or non-numeric port throws, which ends the loop with ret
							// -1 while devices already added stay in deviceList.
							int port = Integer.parseInt(device.getPropertyAsString("port"));
							String loginName = "";
							String loginPassword = "";
							//获取设备序列号
							String devSequence = device.getPropertySafelyAsString("devSequence");
							DDNSDevice dev = new DDNSDevice();
							dev.url = domainName;

							// DAHUA and QUICK names get their domain suffix, while the P2P types
							// read login credentials instead; for DAHUA and QUICK the credentials
							// stay empty strings.
							switch (type) {
							case DEVICE_DAHUA: {
								if (!domainName.endsWith(DAHUASTR)) {
									dev.url += DAHUASTR;
								}
								break;
							}
							case DDNSHelper.DEVICE_P2P_IP:
								// 普通P2P
								loginName = device
										.getPropertyAsString("loginUserName");
								loginPassword = device
										.getPropertyAsString("loginUserPassword");
								break;
							case DEVICE_QUICK: {
								if (!domainName.endsWith(QUICKSTR)) {
									dev.url += QUICKSTR;
								}
								break;
							}
							case DDNSHelper.DEVICE_P2P_OVERSEAS: 
							case DDNSHelper.DEVICE_P2P:
								// 普通P2P
								loginName = device
										.getPropertyAsString("loginUserName");
								loginPassword = device
										.getPropertyAsString("loginUserPassword");
								break;
							default:
								break;
							}
							// An empty devname from ksoap2 is replaced by the completed domain
							// name, so each entry has a label.
							if (devName.equals("anyType{}")) {
								devName = dev.url;
							}
							dev.devSequence = devSequence;
							dev.devname = devName;
							dev.port = port;
							dev.loginUserName = loginName;
							dev.loginUserPassword = loginPassword;
							deviceList.add(dev);
						}
						break;
					case 1:
						ret = 1;
						break;
					case 2:
						ret = 2;
						break;
					// Any other server code is treated as success with nothing added.
					default:
						ret = 0;
						break;
					}
				}
			} else {
				ret = -1;
			}
		} catch (Exception e) {
			// Network, cast and parse failures all map to -1.
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 根据域名来获取设备的信息，使用该方法一定要捕获异常<br>
	 * {@link java.lang.NullPointerException}。
	 * 
	 * @param domainName
	 *            域名
	 */
	public DDNSDevice getDeviceByDomainName(String domainName) {
		int type = DEVICE_QUICK; // 先把他型类设置为迅播，在后面在进行判断。
		// Lower-casing lets "Cam1.DahuaDDNS.com" match, giving type DAHUA and request name "cam1";
		// replace removes every occurrence of the suffix. A name with neither suffix is sent
		// unchanged to the QUICK server. A null domainName throws here, outside the try.
		String name = domainName.toLowerCase(Locale.US);
		// 得到设备类型，后面根据该类型进行配置JSON数据。
		if (name.contains(DAHUASTR)) {
			type = DEVICE_DAHUA;
			name = name.replace(DAHUASTR, "");
		} else if (name.contains(QUICKSTR)) {
			type = DEVICE_QUICK;
			name = name.replace(QUICKSTR, "");
		}

		String methodName = "getDeviceByDomainName";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("domainName", name);
		request.addProperty("userName", null);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		String url = getDeviceURL(type);
		try {
			HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
			transport.call(null, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			if (null != result) {
				String json = result.getPropertyAsString("return");//以前的服务器返回服务器可能会返回空值。
				if(json.equals("anyType{}")){
					return null;
				}else{
					// The type found from the suffix is passed on, so jsonToDDNSDevice re-appends
					// the same suffix to the returned name.
					return jsonToDDNSDevice(new JSONObject(json), type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 使用序列号来获取设备信息。
	 * 
	 * @param type
	 *            补充P2P类型，海外云和国内云。
	 * @param deviceSequence
	 *            设备的序列号。
	 * @return 设备的信息-->{@link DDNSDevice}
	 */
	public DDNSDevice getDeviceBySequence(int type, String deviceSequence) {
		DDNSDevice device = null;
		String methodName = "getDeviceByDevSequence";
		SoapObject request = new SoapObject(NAMESPACE, methodName);
		request.addProperty("devSequence", deviceSequence);
		request.addProperty("userName", null);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		// 根据类型决定先查询海外云还是国内云。
		String[] deviceURL = new String[2];
		int[] devType = new int[2];
		switch (type) {
		case DEVICE_P2P_OVERSEAS: //0，海外云
			deviceURL = new String[] { getDeviceURL(DEVICE_P2P_OVERSEAS), getDeviceURL(DEVICE_P2P) };
			devType = new int[] { DEVICE_P2P_OVERSEAS, DEVICE_P2P };
			break;
		case DEVICE_P2P://4，国内云
			deviceURL = new String[] { getDeviceURL(DEVICE_P2P), getDeviceURL(DEVICE_P2P_OVERSEAS) };
			devType = new int[] { DEVICE_P2P, DEVICE_P2P_OVERSEAS };
			break;
		default:
			break;
		}

		// 请求服务器数据信息。
		for (int i = 0; i < deviceURL.length; i++) {
			device = getDeviceBySequence(devType[i], envelope, deviceURL[i]);
			if (device != null) {
				break;
			}
		}
		return device;
	}

	/**
	 * Update password<br>
	 * 
	 * @param oldPassword
	 *            Old password
	 * @param userName
	 *            User name
	 * @param newPassword
	 *            New password
	 * @param type
	 *            DEVICE_DAHUA IS DAHUA SERVER<br>
	 *            DEVICE_QUICK IS QUICK DDNS SERVER
	 * @return errorCode returned by the server<li>-1:return error occurs
	 */
	public int updatePassword(String oldPassword, String userName,
			String newPassword, int type) {

		// -1 covers exceptions, including a non-numeric reply, while an empty reply body gives 0.
		int errorCode = -1;
		String methodname = "updatePassword";
		SoapObject request = new SoapObject(NAMESPACE, methodname);
		request.addProperty("oldPassword", oldPassword);
		request.addProperty("userName", userName);
		request.addProperty("newPassword", newPassword);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		String url = getUserURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
		try {
			transport.call(null, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			if (null != result) {
				String res = result.getPropertyAsString("return");
				errorCode = Integer.parseInt(res);
			} else {
				errorCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}

	/**
	 * 用户注册接口
	 * 
	 * @param ddnsuser
	 *            用户的类
	 * @param language
	 *            用户使用的语言
	 * @param flag
	 *            注册标志
	 * @param type
	 *            注册类型 (DEVICE_DAHUA 是大华，DEVICE_QUICK 是迅播)。
	 * @return 服务器返回的错误码，-1 :网络异常。
	 */
	public int userRegister(DDNSUser ddnsuser, String language, int flag,
			int type) {
		int errorCode = -1;
		String methodname = "userRegister";
		SoapObject request = new SoapObject(NAMESPACE, methodname);
		// The user is sent as its toString text under gsonStr; a null ddnsuser throws before any
		// network call.
		request.addProperty("gsonStr", ddnsuser.toString());
		request.addProperty("superName", SUPERUSER);
		request.addProperty("language", language);
		request.addProperty("flag", flag);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;

		// The server is chosen by type through getUserURL, and the result follows the same -1 and
		// 0 rules as updatePassword.
		String url = getUserURL(type);
		HttpTransportSE transport = new HttpTransportSE(url, TIME_OUT);
		try {
			transport.call(null, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			if (null != result) {
				String res = result.getPropertyAsString("return");
				errorCode = Integer.parseInt(res);
			} else {
				errorCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorCode;
	}
}
