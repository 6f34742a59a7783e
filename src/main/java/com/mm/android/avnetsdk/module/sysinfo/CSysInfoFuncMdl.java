/*
 * Two ways to read a device's system information. getSystemInfo maps the type to an OpType, sends
 * a SysInfoRequest that also serves as its own reply PDU, waits for the configured wait time and
 * turns the reply body into a typed value in parse. AV_GetSystemInfo instead sends an
 * F6CommonRequest with a fresh sequence id and copies the response's result and value. Both check
 * the handle through deviceOf and clear out before sending, so a failure after the argument checks
 * leaves out.success false and out.val null.
 */
package com.mm.android.avnetsdk.module.sysinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_IN_SystemInfo;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.protocolstack.F6CommonRequest;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.ListMethodResponse;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassPrevideoCapture;
import com.mm.android.avnetsdk.protocolstack.classstruct.RecordEnable;
import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * System information of a logged-in device: the binary query by type (reply 0xB4, see
 * SysInfoRequest for the layouts) and the RPC query by name.
 */
public class CSysInfoFuncMdl extends CFuncMdl {

	// The reply is filed under the OpType of its type byte (COperateData), so only these types can
	// be asked.
	private static OpType opTypeOf(int nType) {
		switch (nType) {
		case SysInfoRequest.TYPE_DEVICE_ATTR:
			return OpType.REQ_SI_DEVICE_ATTR;
		case SysInfoRequest.TYPE_DEVICE_DISK:
			return OpType.REQ_SI_DEVICE_DISK;
		case SysInfoRequest.TYPE_VIDEO_PROPERTY:
			return OpType.REQ_SI_VIDEO_PROPERTY;
		case SysInfoRequest.TYPE_DEVICE_ID:
			return OpType.REQ_SI_DEVICE_ID;
		case SysInfoRequest.TYPE_DEVICE_VERSION:
			return OpType.REQ_SI_DEVICE_VERSION;
		case SysInfoRequest.TYPE_AUDIO_TALK_FORMAT:
			return OpType.REQ_SI_AUDIO_TALK_FORMAT;
		case SysInfoRequest.TYPE_DEVICE_PICTURE:
			return OpType.REQ_SI_DEVICE_PICTURE;
		case SysInfoRequest.TYPE_DEVICE_FUN_LIST:
			return OpType.REQ_SI_DEVICE_FUN_LIST;
		case SysInfoRequest.TYPE_FRONT_CAPTURE:
			return OpType.REQ_SI_FRONT_CAPTURE;
		default:
			return null;
		}
	}

	/**
	 * Both public methods share this check: a handle that is not a CDevice, is disconnected or has
	 * no device info gives null and AV_Invalid_Handle.
	 */
	private static CDevice deviceOf(AV_HANDLE handle) {
		if (!(handle instanceof CDevice) || ((CDevice) handle).isDisConnect()
				|| ((CDevice) handle).getDevInfo() == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return null;
		}
		return (CDevice) handle;
	}

	/**
	 * True when the device answered; out.success tells whether it answered with the value, which
	 * is then in out.val (type per nType, see SysInfoRequest).
	 */
	public boolean getSystemInfo(AV_HANDLE handle, AV_IN_SysInfo in, AV_OUT_SysInfo out) {
		CDevice device = deviceOf(handle);
		if (device == null) {
			return false;
		}
		if (in == null || out == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		out.success = false;
		out.val = null;
		OpType opType = opTypeOf(in.nType);
		if (opType == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Unsupport_Error);
			return false;
		}
		// Only a String value is sent; any other value is dropped. Whether it is null also chooses
		// the FUN_LIST reply format in parse.
		String strValue = in.value instanceof String ? (String) in.value : null;
		SysInfoRequest request = new SysInfoRequest(in.nType, strValue);
		COperate operate = new COperate(opType);
		// The request is both the send PDU and the receive PDU, so the m_nResult and m_body read
		// below come from the reply.
		operate.setSRPDU(request, request);
		// Any nonzero return from pushOperate is reported as a timeout.
		if (pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		// A refusal still returns true with success false, which separates "answered no" from "no
		// answer".
		if (request.m_nResult != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
			return true;
		}
		out.val = parse(in.nType, strValue, request.m_body);
		out.success = out.val != null;
		if (!out.success) {
			CManager.instance().setLastError(AVNetSDK.AV_ReturnData_Error);
		}
		return true;
	}

	// null when the body is too short for its type
	private static Object parse(int nType, String strValue, byte[] body) {
		switch (nType) {
		case SysInfoRequest.TYPE_DEVICE_ATTR: {
			// The body holds two 4-byte ints read with DINT: alarm inputs at offset 0 and alarm
			// outputs at offset 4.
			if (body.length < 8) {
				return null;
			}
			ClassDevATTR attr = new ClassDevATTR();
			attr.iAlarmInCaps = ExtByte.DINT(body, 0);
			attr.iAlarmOutCaps = ExtByte.DINT(body, 4);
			return attr;
		}
		case SysInfoRequest.TYPE_VIDEO_PROPERTY:
			return body.length < 4 ? null : Integer.valueOf(ExtByte.DINT(body, 0));
		case SysInfoRequest.TYPE_DEVICE_VERSION:
			// The text is cut at the first NUL and trimmed, so an empty body gives an empty string
			// rather than null and still counts as success.
			return text(body).trim();
		case SysInfoRequest.TYPE_DEVICE_PICTURE: {
			if (body.length < 4) {
				return null;
			}
			RecordEnable enable = new RecordEnable();
			enable.isSupportNewA5Query = ExtByte.DINT(body, 0);
			return enable;
		}
		case SysInfoRequest.TYPE_DEVICE_FUN_LIST: {
			// Without a query string the reply is one int taken as a flag. With one, the reply is
			// CRLF lines of key:value, so "a:1\r\nb:2" gives {a=1, b=2}. Lines with no colon, or
			// that start with one, are skipped, and a repeated key keeps its last value.
			if (strValue == null) {
				return body.length < 4 ? null : Boolean.valueOf(ExtByte.DINT(body, 0) != 0);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			for (String line : text(body).split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					map.put(line.substring(0, colon), line.substring(colon + 1));
				}
			}
			return map;
		}
		case SysInfoRequest.TYPE_FRONT_CAPTURE: {
			// There is one entry per 8 bytes and trailing bytes are ignored, so a 20-byte body
			// gives 2 entries. A body under 8 bytes gives an empty array, which still counts as
			// success.
			ClassPrevideoCapture[] caps = new ClassPrevideoCapture[body.length / 8];
			for (int i = 0; i < caps.length; i++) {
				caps[i] = new ClassPrevideoCapture();
				caps[i].iCifCaps = ExtByte.DINT(body, i * 8);
				caps[i].iFrameCaps = ExtByte.DINT(body, i * 8 + 4);
			}
			return caps;
		}
		// Types with no layout here (disk, id and talk format) return the raw body.
		default:
			return body;
		}
	}

	// Text up to the first NUL, which a fixed-size device field pads with.
	private static String text(byte[] body) {
		int len = 0;
		while (len < body.length && body[len] != 0) {
			len++;
		}
		try {
			// The platform charset is used only if UTF-8 is unsupported.
			return new String(body, 0, len, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return new String(body, 0, len);
		}
	}

	/**
	 * The RPC query named by in.strCfgName (e.g. "system.listMethod", whose val is the List of
	 * the device's method names). True when the device answered OK.
	 */
	public boolean AV_GetSystemInfo(AV_HANDLE handle, AV_IN_SystemInfo in, AV_OUT_SysInfo out) {
		CDevice device = deviceOf(handle);
		if (device == null) {
			return false;
		}
		if (in == null || in.strCfgName == null || out == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		out.success = false;
		out.val = null;
		// The fresh sequence id ties the reply to this request, and the session id from the device
		// info goes with it.
		int nSequence = SequenceHelper.getNextID();
		F6CommonRequest request = new F6CommonRequest(in.strCfgName, nSequence, device.getDevInfo().sessionId);
		// Only system.listMethod gets a ListMethodResponse; every other name gets a plain
		// F6CommonResponse.
		F6CommonResponse response = "system.listMethod".equals(in.strCfgName) ? new ListMethodResponse()
				: new F6CommonResponse();
		if (device.pushAsSequenceOperate(request, response, nSequence,
				CManager.instance().getNetWorkParam().nWaitTime) != 0) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		}
		if (!response.bOK) {
			// A reply that is not OK has its return code mapped to the last error through
			// translateErrorForF6, and out stays cleared.
			CManager.instance().setLastError(CManager.instance().translateErrorForF6(response.nRetCode));
			return false;
		}
		// bRetResult is the device's own result, so it can be false even though the call returns
		// true.
		out.success = response.bRetResult;
		out.val = response.value;
		return true;
	}
}
