/*
 * Answers permission queries and changes the logged-in user's password on a device. It does this
 * by sending request/response PDUs through the inherited pushOperate and reading the maps that
 * come back. hasPermission checks the handle and grants everything on cloud devices. Otherwise it
 * sends each AuthType to hasAuth (a named-flag check) or hasChannelAuth (a per-channel check).
 * Both fetch the device's authority list and the account-to-authority-id map, then test
 * membership. operateUser handles only the modify-password type: modifyUserPW first asks
 * hasPermission for ACCOUNT rights, and only then sends the change request. A request that does
 * not complete records AV_NET_WAIT_TIMEOUT as CManager's last error.
 */
package com.mm.android.avnetsdk.module.userinfo;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_ModifyPW;
import com.mm.android.avnetsdk.param.AV_IN_OperateAccount;
import com.mm.android.avnetsdk.param.AV_IN_QueryUserInfo;
import com.mm.android.avnetsdk.param.AV_ModifyPW_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_OperateAccount;
import com.mm.android.avnetsdk.param.AV_OUT_QueryUserInfo;
import com.mm.android.avnetsdk.param.E_AccountType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.AuthType;
import com.mm.android.avnetsdk.protocolstack.UAAuthListResponse;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWRequest;
import com.mm.android.avnetsdk.protocolstack.UAModifyUserPWResponse;
import com.mm.android.avnetsdk.protocolstack.UARequest;
import com.mm.android.avnetsdk.protocolstack.UAUserAccountResponse;

import java.util.List;
import java.util.Map;

public class CUserInfoFuncMdl extends CFuncMdl {
	/**
	 * Sends an authority-list request (type byte 1) and blocks up to the configured nWaitTime.
	 * Returns the integer-keyed map from the response, or null after setting the timeout error.
	 */
	private Map getAuthMap(CDevice dev) {
		UARequest sendPDU = new UARequest((byte) 1);
		UAAuthListResponse recvPDU = new UAAuthListResponse();
		COperate operate = new COperate(OpType.REQ_UA_AUTH_LIST); 
		operate.setSendPDU(sendPDU);
		operate.setRecvPDU(recvPDU);
		if (0 != super.pushOperate(dev, operate, 
				CManager.instance().getNetWorkParam().nWaitTime)) { // 失败
		        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		        return null;
		}
		
		return recvPDU.m_mapIntAuth;
	}
	/**
	 * Sends the same request as getAuthMap but returns the string-keyed map. hasAuth uses this one
	 * and hasChannelAuth the integer one, so each check makes its own round trip.
	 */
	private Map getStrAuthMap(CDevice dev) {
		UARequest sendPDU = new UARequest((byte) 1);
		UAAuthListResponse recvPDU = new UAAuthListResponse();
		COperate operate = new COperate(OpType.REQ_UA_AUTH_LIST); 
		operate.setSendPDU(sendPDU);
		operate.setRecvPDU(recvPDU);
		if (0 != super.pushOperate(dev, operate, 
				CManager.instance().getNetWorkParam().nWaitTime)) { // 失败
		        CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		        return null;
		}
		
		return recvPDU.m_mapStrAuth;
	}
	
	/**
	 * Requests the account table (type byte 9). The map it returns is read as account name to a
	 * List of authority ids.
	 */
	private Map getUserAccountInfo(CDevice dev) {
		UARequest sendPDU = new UARequest((byte) 9);
		UAUserAccountResponse recvPDU = new UAUserAccountResponse();
		COperate operate =  new COperate(OpType.REQ_UA_USER_ACCOUNT);
		operate.setSRPDU(sendPDU, recvPDU);
		if (0 != super.pushOperate(dev, operate, 
		        CManager.instance().getNetWorkParam().nWaitTime)) { // 失败
		    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
		    return null;
		}
		
		return recvPDU.mMapAllUser;
	}
	
	/**
	 * Flag names looked up inside the string-keyed authority map; hasPermission picks one per
	 * AuthType.
	 */
	private final static String AUTH_NAME_ACCOUNT = "Account";
	private final static String AUTH_NAME_VIDEOCONF = "VideoConfig";
	private final static String AUTH_NAME_ENCODECONF = "EncodeConf";
	private final static String AUTH_NAME_RECORDCONF = "RecordConf";
	private final static String AUTH_NAME_ALARMCONF = "AlarmConf";
	private final static String AUTH_FLAG_ALARM = "Alarm";
	/**
	 * Returns 0 for granted, -1 for denied and -2 when the authority list cannot be fetched. Type
	 * selects a flag-to-id map, and accountName selects the account's id list. Access is granted
	 * when the flag's id is in that list. A failed account-table fetch here yields -1, so
	 * hasPermission reports a denial instead of failing.
	 */
	private int hasAuth(CDevice dev, AuthType type, String accountName, String authFlag) {
		// 0-有权限，-1，没权限，-2接口错误
		Map map = getStrAuthMap(dev);
		if (null == map) {
			return -2;
		}
		if (!map.containsKey(type)) {
			return -1;
		}
		
		Map authMap = (Map) map.get(type);
		if (null == authMap) {
			return -1;
		}
		
		Map acctMap = getUserAccountInfo(dev);
		if (null == acctMap) {
			return -1;
		}
		
		List myAuthIds = (List) acctMap.get(accountName);
		if (null == myAuthIds) {
			return -1;
		}
		
		Integer authId = (Integer) authMap.get(authFlag);
		if (null == authId) {
			return -1;
		}
		
		// contains boxes the int to an Integer, so a match needs the list to hold Integer
		// elements.
		if (myAuthIds.contains(authId.intValue())){
			return 0;
		}else {
			return -1;
		}
	}
	
	/**
	 * Uses the same codes as hasAuth, but the per-type map is keyed by channel number, and key -1
	 * holds the all-channels id. Example: the map is {-1:40, 0:41, 1:42} and the account holds
	 * [42]. Then 40 is not held, channel 1 maps to 42, which is held, so the result is 0; channel
	 * 0 gives -1.
	 */
	private int hasChannelAuth(CDevice dev, int channelID, AuthType type, String accountName) {
		// 0-有权限，-1，没权限，-2接口错误
		Map map = getAuthMap(dev);
		if (null == map) {
			return -2;
		}
		
		// Stays -1 when the map has no all-channels entry, and the all-channels test below then
		// searches the account's list for -1.
		int allChannelAuthId = -1;
		if (map.containsKey(type)) {
			Map authMap = (Map) map.get(type);
			if (null == authMap) {
				return -1;
			}
			if (authMap.containsKey(-1)) {
				allChannelAuthId = ((Integer)authMap.get(-1)).intValue();
			}
			
			Map acctMap = getUserAccountInfo(dev);
			if (null == acctMap) {
			    // Unlike hasAuth, a failed account fetch here returns -2, which makes
			    // hasPermission return false.
			    return -2;
			}
			
			List myAuthIds = (List) acctMap.get(accountName);
			if (null == myAuthIds) {
			    return -1;
			}
			
			// 账号管理中单个修改所有通道的权限
			if (myAuthIds.contains(allChannelAuthId)) {
			    return 0;
			}
			
			if (authMap.containsKey(channelID)) {
			    if (myAuthIds.contains(((Integer)authMap.get(channelID)).intValue())){
			        return 0;
			    } else {
			        return -1;
			    }
			} else {
				return -1;
			}
		}
		
		// A type missing from the authority list counts as denied.
		return -1;
	}
	
	/**
	 * Returns false only when a permission query or the change request does not complete. A denial
	 * still returns true, with noPremission in errorCode, so callers must read errorCode.
	 */
	private boolean modifyUserPW(CDevice dev, AV_IN_ModifyPW InParam, AV_OUT_OperateAccount OutParam) {
		AV_IN_QueryUserInfo inPermission = new AV_IN_QueryUserInfo();
		inPermission.authTpe = AuthType.ACCOUNT;
		AV_OUT_QueryUserInfo outPermission = new AV_OUT_QueryUserInfo();
		// A false result covers bad parameters, disconnection and fetch failure alike, and the
		// last error is then overwritten with the timeout code.
		if (!hasPermission(dev, inPermission, outPermission)) {
			CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
			return false;
		} else if(!outPermission.bHasPermission) {
			OutParam.errorCode = AV_ModifyPW_ErrorCode.AV_ModifyPW_noPremission;
			return true;
		}
		
		UAModifyUserPWRequest sendPDU = new UAModifyUserPWRequest(10);
		// The account is always the device's login username, so only the logged-in user's password
		// can be changed.
		sendPDU.accountName = dev.getUsername();
		sendPDU.oldPassword = InParam.oldPassword;
		sendPDU.newPassword = InParam.newPassword;
		sendPDU.checkPassword = InParam.checkPassword;
		UAModifyUserPWResponse recvPDU = new UAModifyUserPWResponse();
		
		COperate operate = new COperate(OpType.REQ_UA_USER_MODIFYPW);
		operate.setSRPDU(sendPDU, recvPDU);
        if (0 != super.pushOperate(dev, operate, 
                CManager.instance().getNetWorkParam().nWaitTime)) { // 失败
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        }
        
        // The device's result code is mapped to an AV_ModifyPW_ErrorCode by ParamHelper.
        OutParam.errorCode =  ParamHelper.accountErrorConvert(recvPDU.resultCode);
		return true;
	}
	
	/**
	 * The return value says whether the query completed; the answer itself is left in
	 * OutParam.bHasPermission.
	 */
	public boolean hasPermission(AV_HANDLE hDevHand, AV_IN_QueryUserInfo InParam, AV_OUT_QueryUserInfo OutParam) {
		if (null == hDevHand || !(hDevHand instanceof CDevice) || null == InParam || null == OutParam) {
		    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		
		CDevice dev = (CDevice) hDevHand;
		
		if (dev.isDisConnect()) {
		    CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
			return false;
		}

		// Cloud devices skip the device queries and are reported as fully permitted.
		if (dev.getDevInfo().mBCloud) {
			OutParam.bHasPermission = true;
			return true;
		}
		
		// An AuthType the switch does not handle keeps -2, so the call returns false without
		// setting a last error.
		int nRet = -2;
		switch (InParam.authTpe) {
			case ACCOUNT:
				nRet = hasAuth(dev, InParam.authTpe, dev.getUsername(), AUTH_NAME_ACCOUNT);
				break;
			case VIDEOCONF:
				nRet = hasAuth(dev, InParam.authTpe, dev.getUsername(), AUTH_NAME_VIDEOCONF);
				break;
			case ENCODECONF:
				nRet = hasAuth(dev, InParam.authTpe, dev.getUsername(), AUTH_NAME_ENCODECONF);
				break;
			case RECORDCONF:
				nRet = hasAuth(dev, InParam.authTpe, dev.getUsername(), AUTH_NAME_RECORDCONF);
				break;
			case ALARMCONF:
				// IPC设备报警配置为"Alarm", 其他为"AlarmConf"
				if (dev.getDevInfo().szDevType.contains("IPC")) {
					nRet = hasAuth(dev, AuthType.ALARM, dev.getUsername(), AUTH_FLAG_ALARM);
				} else {
					nRet = hasAuth(dev, InParam.authTpe, dev.getUsername(), AUTH_NAME_ALARMCONF);
				}
				break;
			case MONITOR:
			case REPLAY:
				nRet = hasChannelAuth(dev, InParam.nChanneID, InParam.authTpe, dev.getUsername());
				break;
		}
		
		if (-2 == nRet) { // 获取权限失败
			return false;
		}
		
		// Reached only for 0 (granted) or -1 (denied).
		OutParam.bHasPermission = 0 == nRet;
		return true;
	}
	
	/**
	 * Handles only MODIFY_PASSWORD with an AV_IN_ModifyPW value. Any other type or value returns
	 * false without setting a last error.
	 */
	public boolean operateUser(AV_HANDLE hDevHand, AV_IN_OperateAccount InParam, AV_OUT_OperateAccount OutParam) {
	    if (null == hDevHand || !(hDevHand instanceof CDevice) || null == InParam || null == OutParam) {
	        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
	        return false;
	    }
		
	    CDevice dev = (CDevice) hDevHand;
	    
        if (dev.isDisConnect()) {
            CManager.instance().setLastError(AVNetSDK.AV_DEV_DISCONNECT);
            return false;
        }
        
        boolean bRet = false;
		if (E_AccountType.MODIFY_PASSWORD == InParam.accountTpe && null != InParam.value && InParam.value instanceof AV_IN_ModifyPW) {
			bRet = modifyUserPW(dev, (AV_IN_ModifyPW)InParam.value, OutParam);
		}
		
		return bRet;
	}
}
