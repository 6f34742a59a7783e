/*
 * Logs in to devices, opens their extra (sub) connections and keeps a shared list of logged-in
 * devices that later logout, lookup and heartbeat calls work on. login first settles where to
 * connect: directly, through a port looked up by domain name, or through a local proxy port that
 * connectByDH opens for a device found by sequence. The private loginDevice pair then opens the
 * main socket and runs the login exchange, with a second digest-based round when the device asks
 * for it. addDevice fills in the device's capabilities, opens sub-connections for protocol version
 * 5, and adds the device to m_allDevice. filtrateDevice can then reject the device, which is
 * logged out at once. m_allDevice is the only shared state, and every access to it synchronizes on
 * the list itself.
 */
package com.mm.android.avnetsdk.module.device;

import android.os.SystemClock;
import android.util.Log;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.CFuncMdl;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_Login;
import com.mm.android.avnetsdk.param.AV_IN_SysInfo;
import com.mm.android.avnetsdk.param.AV_Login_ErrorCode;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_Login;
import com.mm.android.avnetsdk.param.AV_OUT_SysInfo;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.param.CFG_MediaAbility;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.HeartBeatRequest;
import com.mm.android.avnetsdk.protocolstack.IPDU;
import com.mm.android.avnetsdk.protocolstack.LoginRequest;
import com.mm.android.avnetsdk.protocolstack.LoginResponse;
import com.mm.android.avnetsdk.protocolstack.LogoutRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.SubConnRegRequest;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.ClassDevATTR;
import com.mm.android.avnetsdk.utilty.MD5Helper;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.ddns.DDNSDevice;
import com.mm.android.ddns.DDNSHelper;
import com.mm.android.ddns.ProxyClient;
import com.mm.android.dhproxy.client.DHProxyClient;
import com.mm.android.tplayer.ITPListener;
import com.talvevex.T2u;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

// 设备操作类
public class CDeviceFuncMdl extends CFuncMdl {

    /**
     * Opens one extra TCP connection to connect_param's address and registers it with the device's
     * session, then stores the socket in the device under connectID. A connectID of -1 sends
     * channelcount as the registration ID, but the socket is still stored under -1. Returns false,
     * closing any socket it opened, when the connect fails, when the device is null or already
     * disconnected, or when a required acknowledgement does not arrive in time.
     */
    public boolean createOneSubConnect(CDevice device, Afk_connect_param_t connect_param, int connectID, boolean bExistence, ITPListener listener) {
        LogHelper.d("startRealPlay", "0", new Throwable().getStackTrace()[0]);
        CTcpSocket subTcpSocket = CTcpSocket.connectWithRetry(connect_param.strSevIp, connect_param.nSevPort,
                CManager.instance().getNetWorkParam().nConntryNum, CManager.instance().getNetWorkParam().nConnSpanTime);

        // device is checked only after the connect attempt, so a socket opened for a device that
        // dropped meanwhile is closed here.
        if (null == subTcpSocket || null == device || device.isDisConnect()) {
            LogHelper.d("startRealPlay", "0.1 ", new Throwable().getStackTrace()[0]);
            if (null != subTcpSocket) {
                subTcpSocket.close();
            }
            return false;
        } else {
            LogHelper.d("startRealPlay", "0.2 ", new Throwable().getStackTrace()[0]);
            subTcpSocket.setTpListener(listener);
            subTcpSocket.m_channel = connect_param.nChannel;
            SubConnRegRequest subConnReg = new SubConnRegRequest();
            // For example, with connectID -1 on a 16-channel device the request carries ID 16.
            subConnReg.m_nConnectID = connectID == -1 ? device.getDevInfo().channelcount : connectID;
            subConnReg.m_nProtocolVersion = device.getDevInfo().protocol_version;
            subConnReg.m_nChannelCount = device.getDevInfo().channelcount;
            subConnReg.m_sessionID = device.getDevInfo().sessionId;
            byte[] inBuff = subConnReg.Serialize();

            int version = device.getDevInfo().protocol_version;
            // From protocol version 6 the registration always waits for an acknowledgement. Below
            // 6 it waits only when bExistence is set and otherwise just writes and returns
            // success.
            if (version >= 6) {
                LogHelper.d("startRealPlay", "Version:6 ", new Throwable().getStackTrace()[0]);
                subTcpSocket.setDetectDisconnect(false);
                // The write is made while holding the event's monitor, which wait then releases. A
                // wake-up sent right after the write therefore cannot come before the wait starts.
                // The wait lasts twice nWaitTime milliseconds; by Object.wait's contract, zero
                // would mean no time limit.
                synchronized (subTcpSocket.m_registerEvent) {
                    try {
                        subTcpSocket.write(0, inBuff);
                        subTcpSocket.m_registerEvent.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Failure is either an unset event flag, meaning the wait timed out or was
                // interrupted, or a non-zero byte at offset 8 of the stored acknowledgement.
                if (!subTcpSocket.m_registerEvent.bSet || subTcpSocket.m_registerAck[8] != 0) {
                    subTcpSocket.close();
                    LogHelper.d("startRealPlay", "2", new Throwable().getStackTrace()[0]);
                    return false;
                }
            } else {
                LogHelper.d("startRealPlay", "Version:5", new Throwable().getStackTrace()[0]);
                subTcpSocket.setDetectDisconnect(false);
                if (bExistence) {
                    synchronized (subTcpSocket.m_registerEvent) {
                        subTcpSocket.write(0, inBuff);
                        try {
                            subTcpSocket.m_registerEvent.wait(CManager.instance().getNetWorkParam().nWaitTime * 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only the event flag is checked on this path; the acknowledgement bytes are
                    // not inspected.
                    if (!subTcpSocket.m_registerEvent.bSet) {
                        LogHelper.d("startRealPlay", "3", new Throwable().getStackTrace()[0]);
                        subTcpSocket.close();
                        return false;
                    }
                } else {
                    subTcpSocket.write(0, inBuff);
                }
            }

            LogHelper.d("startRealPlay", "4", new Throwable().getStackTrace()[0]);

            // The socket is attached to the device only after registration has succeeded or was
            // not awaited.
            device.addSubTcpSocket(connectID, subTcpSocket);

        }

        return true;
    }

    /**
     * Login result code that makes the device ask for a second, digest-authenticated login round
     * (step 2.1 below).
     */
    private static final int MD5ERRORCODE = 13;

    /**
     * Devices that have completed login. Filled by addDevice and emptied by logout; every access
     * synchronizes on this list.
     */
    private List m_allDevice = new LinkedList();

    /**
     * Returns null on any failure, with the reason in pstOutParam.emErrorCode.
     */
    private CDevice loginDevice(AV_IN_Login pstInParam, AV_OUT_Login pstOutParam) {
        // The empty response is handed to the three-argument overload, which registers it as the
        // receive PDU of the login operation. Its device info is read here afterwards.
        LoginResponse response = new LoginResponse();
        CDevice device = loginDevice(pstInParam, pstOutParam, response);
        if (null == device) {
            return null;
        }
        Afk_dvrdevice_info info = response.getM_stuDevInfo();

        info.mBCloud = pstInParam.bCloudLogin;
        // Stores the session info from the response and the credentials on the device before
        // addDevice runs. addDevice's queries work on this device, and it updates the info again
        // once the alarm counts are known.
        device.updateDeviceInfo(info, pstInParam.strDevIP, pstInParam.nDevPort, pstInParam.strUsername, pstInParam.strPassword);
        if (!addDevice(device, pstInParam, pstOutParam, info, response)) {
            device = null;
        }
        return device;
    }

    /**
     * Runs steps 1–3 of login: main connection, login request (plus a digest round if needed),
     * heartbeat setup. Returns null with pstOutParam.emErrorCode set on failure, after cleaning
     * the device once the socket is open. The returned device is not yet in m_allDevice.
     */
    private CDevice loginDevice(AV_IN_Login pstInParam, AV_OUT_Login pstOutParam, LoginResponse response) {
        CDevice device = new CDevice();
        device.setConnectStatusListener(pstInParam.connStatusListener);
        int nRetCode = 0;
        // step 1:主连接
        for (int i = 0; i < CManager.instance().getNetWorkParam().nConntryNum; i++) {
            // Each attempt may wait up to nConnTime. The loop stops at the first attempt that
            // returns 0, and the device itself becomes the listener for the main socket.
            nRetCode = device.getMainSocket().connect(pstInParam.strDevIP, pstInParam.nDevPort,
                    CManager.instance().getNetWorkParam().nConnTime);
            if (0 == nRetCode) {
                device.getMainSocket().setTpListener(device);
                LogHelper.d("login", "Main Connect success " + (i + 1) + ":" + CManager.instance().getNetWorkParam().nConntryNum, new Throwable().getStackTrace()[0]);
                break;
            }
            LogHelper.d("login", "Main Connect failed " + (i + 1) + ":" + CManager.instance().getNetWorkParam().nConntryNum, new Throwable().getStackTrace()[0]);
        }
        if (0 != nRetCode) {
            LogHelper.d("login", "---->主连接失败", new Throwable().getStackTrace()[0]);
            pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
            return null;
        }

        // step 2:登入
        LoginRequest request = new LoginRequest();
        // The current time in milliseconds, as a decimal string, is the random value for this
        // login. The same value is reused if a digest round follows.
        String sRandom = String.valueOf(System.currentTimeMillis());

        request.m_strOEM = CManager.instance().getLogicControler().oemString;
        request.setUsername(pstInParam.strUsername);
        request.setPassword(pstInParam.strPassword);
        if (pstInParam.bCloudLogin) {
            // A cloud login replaces the password with an empty string but still sends the
            // username.
            request.setPassword("");
        }
        request.setRandom(sRandom);
        request.mBCloudLogin = pstInParam.bCloudLogin;
        COperate operate = new COperate(OpType.REQ_LOGIN);
        operate.setSendPDU(request);
        operate.setRecvPDU(response);

        // pushOperate waits up to nWaitTime for the response. Any non-zero return is reported as a
        // timeout.
        if (0 != super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)) {
            LogHelper.d("login", "---->发送登录操作超时", new Throwable().getStackTrace()[0]);
            pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
            device.clean();
            return null;
        }

        LoginResponse recvPDU = (LoginResponse) operate.getRecvPDU();
        if (!recvPDU.isLoginSuccess()) {
            LogHelper.d("login", "---->得到返回包，但登录失败，错误码：" + recvPDU.getM_resultCode(), new Throwable().getStackTrace()[0]);
            pstOutParam.emErrorCode = ParamHelper.loginErrorConvert(recvPDU.getM_resultCode());
            device.clean();
            return null;
        }

        // step 2.1:处理云登录
        if (MD5ERRORCODE == recvPDU.getM_resultCode()) {
            // Two MD5 rounds: first over "user:realm:password", then over "user:random:firsthash"
            // using the realm and random strings the device returned. For user "u", realm "R",
            // password "p", the first input is "u:R:p".
            String strTemp = String.format("%s:%s:%s", pstInParam.strUsername, recvPDU.mRealmStr,
                    pstInParam.strPassword);
            String md5PWD = MD5Helper.encode(strTemp);
            strTemp = String.format("%s:%s:%s", pstInParam.strUsername, recvPDU.mRandomStr,
                    md5PWD);
            String szPWD = MD5Helper.encode(strTemp);

            request.setUsername(pstInParam.strUsername);
            request.setPassword(szPWD);
            request.setRandom(sRandom);
            // The same operate and response objects are reused, so this second exchange overwrites
            // the first response.
            operate.setSendPDU(request);
            operate.setRecvPDU(recvPDU);

            if (0 != super.pushOperate(device, operate, CManager.instance().getNetWorkParam().nWaitTime)) {
                LogHelper.d("login", "---->云登录失败", new Throwable().getStackTrace()[0]);
                pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Timeout;
                device.clean();
                return null;
            }

            recvPDU = (LoginResponse) operate.getRecvPDU();
            if (!recvPDU.isLoginSuccess()) {
                LogHelper.d("login", "---->云登录得到返回包，但失败，错误码：" + recvPDU.getM_resultCode(), new Throwable().getStackTrace()[0]);
                pstOutParam.emErrorCode = ParamHelper.loginErrorConvert(recvPDU.getM_resultCode());
                device.clean();
                return null;
            }
        }

        // info.mBCloud is set again by the caller on the object it reads from its own response.
        Afk_dvrdevice_info info = recvPDU.getM_stuDevInfo();
        info.mBCloud = pstInParam.bCloudLogin;

        // step 3:设置心跳包
        IPDU hbRequest = new HeartBeatRequest();
        // The serialized heartbeat request becomes the socket's keep-alive payload. Disconnect
        // detection is turned on, and the socket will not reconnect by itself.
        device.getMainSocket().setKeepLiveBuf(hbRequest.Serialize());
        device.getMainSocket().setDetectDisconnect(true);
        device.getMainSocket().setReconnectEnable(false);
        return device;
    }

    /**
     * Finishes a login: queries capabilities, fills pstOutParam, opens sub-connections when needed
     * and adds the device to m_allDevice. The do/while(false) is a block left with break. Returns
     * false only when a sub-connection fails; in that case the device has been cleaned and is not
     * in the list.
     */
    private boolean addDevice(CDevice device, AV_IN_Login pstInParam, AV_OUT_Login pstOutParam, Afk_dvrdevice_info info, LoginResponse recvPDU) {
        boolean bRetCode = true;

        do {
            // step 0:获取报警输入输出通道数
            {
                AV_IN_SysInfo in = new AV_IN_SysInfo();
                AV_OUT_SysInfo out = new AV_OUT_SysInfo();
                ClassDevATTR classVal = null;
                in.nType = SysInfoRequest.TYPE_DEVICE_ATTR;
                // If this query fails or returns no value, the alarm counts keep whatever the
                // login response set.
                if (CManager.instance().getSysInfoMdl().getSystemInfo(device, in, out)) {
                    classVal = (ClassDevATTR) out.val;
                    if (null != classVal) {
                        info.alarminputcount = classVal.iAlarmInCaps;
                        info.alarmoutputcount = classVal.iAlarmOutCaps;
                    }
                }
            }

            // Updated again so the device carries the alarm counts found above.
            device.updateDeviceInfo(info, pstInParam.strDevIP, pstInParam.nDevPort, pstInParam.strUsername, pstInParam.strPassword);

            // step 4:记录登陆信息
            pstOutParam.nProtocolVersion = info.protocol_version;
            pstOutParam.strDeviceType = info.szDevType;
            // 0 means PAL, 1 means anything else.
            pstOutParam.nVideoStandard = info.ispal ? 0 : 1;
            pstOutParam.nChannelCount = info.channelcount;
            // For example, 16 channels with 8 analog gives 8 digital channels.
            pstOutParam.nDigitalChnNum = info.channelcount - info.AnalogChnNum;
            pstOutParam.nAlarmInCount = info.alarminputcount;
            pstOutParam.nAlarmOutCount = info.alarmoutputcount;
            pstOutParam.isSupportPreview = info.ispreview;

            AV_IN_Config configIn = new AV_IN_Config();
            AV_OUT_Config configOut = new AV_OUT_Config();
            configIn.type = E_ConfigType.MEDIA_CAPABILITY;
            CFG_MediaAbility ability = new CFG_MediaAbility();
            ability.nInfoType = -46;
            ability.nChannelID = 1;
            configIn.value = ability;

            // If the capability query fails, the device's sub-stream support flag is left
            // unchanged.
            if (CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, configIn, configOut)) {
                int[] extStream = new int[64];
                int bExist = NativeProtocolHelper.getExtStream((byte[]) configOut.value, extStream);
                // 0x2 位为0表示不支持辅码流
                if ((bExist & 0x2) == 0) {
                    device.setSupportSub(false);
                }
            }

            // Only protocol version 5 needs sub-connections opened at login. All other versions
            // are added to the list straight away in the else branch.
            if (info.protocol_version >= 5 && info.protocol_version < 6) {
                // nSpecCap 2 or 6 skips sub-connections entirely.
                if (2 == pstInParam.nSpecCap || 6 == pstInParam.nSpecCap) {
                    LogHelper.d("login", "----> 登录成功，protocol_version：" + info.protocol_version, new Throwable().getStackTrace()[0]);
                    addDeviceToList(device);
                    break;
                }

                int nChannelEnd = 0;

                // nSpecCap为3、4或快速配置时，只建立最后一个子连接
                if (3 == pstInParam.nSpecCap || 4 == pstInParam.nSpecCap
                        || 1 == recvPDU.getM_isQuickConfig()) {
                    nChannelEnd = info.channelcount;
                } else {
                    nChannelEnd = 0;
                }

                // Result code 8 from the login response makes each sub-connection wait for its
                // registration acknowledgement.
                boolean bWait = 8 == recvPDU.getM_resultCode();

                Afk_connect_param_t param = new Afk_connect_param_t();
                param.strSevIp = device.getDevIp();
                param.nSevPort = device.getDevPort();

                // The upper bound is inclusive, so connection IDs run from nChannelEnd to
                // channelcount. With 4 channels and nChannelEnd 0 this opens 5 connections (IDs
                // 0–4); with nChannelEnd 4 it opens only ID 4.
                for (int i = nChannelEnd; i < info.channelcount + 1; i++) {
                    if (!createOneSubConnect(device, param, i, bWait, null)) {
                        LogHelper.d("login", "----> 建立子连接失败", new Throwable().getStackTrace()[0]);
                        pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                        device.clean();
                        bRetCode = false;
                        break;
                    }
                }
                // Leaves the block before the list add below, so a device with a failed
                // sub-connection is never listed.
                if (!bRetCode) {
                    break;
                }
            } else {
                LogHelper.d("login", "----> 登录成功，protocol_version：" + info.protocol_version, new Throwable().getStackTrace()[0]);
                addDeviceToList(device);
                break;
            }

            // step 5:成功，添加设备信息
            addDeviceToList(device);
        } while (false);

        return bRetCode;
    }

    public boolean containDevice(AV_HANDLE hDevice) {
        // contains compares with equals, so this matches the listed CDevice that is passed in as a
        // handle.
        synchronized (m_allDevice) {
            return m_allDevice.contains(hDevice);
        }
    }

    public void addDeviceToList(CDevice device) {
        synchronized (m_allDevice) {
            m_allDevice.add(device);
        }
    }

    public void removeDeviceFromList(CDevice device) {
        // A device that is not in the list is ignored, so removing it twice is harmless.
        synchronized (m_allDevice) {
            if (m_allDevice.contains(device)) {
                m_allDevice.remove(device);
            }
        }
    }

    public void allHeartBeat() {
        // The list lock is held while each device runs its heartbeat, so logins and logouts block
        // until the whole pass ends.
        synchronized (m_allDevice) {
            for (Object object : m_allDevice) {
                CDevice device = (CDevice) object;
                device.heartbeat();
            }
        }
    }

    /**
     * Waits up to about five seconds for T2u.Status to report 1, then queries the uppercased code
     * and adds a port for it. It then polls that port once a second until its status is 1. Returns
     * the port, or -1 (or AddPort's non-positive result) on failure.
     */
    private int connectByVV(String sdwTGCode, int nConnectType) {
        sdwTGCode = sdwTGCode.toUpperCase(Locale.US);
        int nStatus = -1;
        for (int i = 0; i < 5; i++) {
            nStatus = T2u.Status();
            Log.d("VV", "ret = " + nStatus);
            if (nStatus == 1) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int nVVPort = -1;
        if (nStatus != 1) {
            return nVVPort;
        }
        int ret = T2u.Query(sdwTGCode);
        if (ret != 1) {
            return nVVPort;
        }

        nVVPort = T2u.AddPort(sdwTGCode, (char) nConnectType, (char) 0);
        if (nVVPort > 0) {
            int timeout = 1;
            // timeout starts at 1 and grows after each one-second sleep, so the port is deleted
            // and -1 returned after 20 sleeps without status 1.
            while (T2u.PortStatus((char) nVVPort) != 1) {
                if (timeout > 20) {
                    T2u.DelPort((char) nVVPort);
                    return -1;
                }
                timeout++;
                SystemClock.sleep(1000);
            }
            return nVVPort;
        }

        return nVVPort;
    }

    /**
     * Makes proxyClient open a local port for the device with code sdwDHCode (uppercased),
     * forwarding to nDevPort. Returns the port number, or -1 when initialization, readiness, the
     * query or every port attempt fails.
     */
    private int connectByDH(ProxyClient proxyClient, String sdwDHCode, int nDevPort) {
        sdwDHCode = sdwDHCode.toUpperCase(Locale.US);
        int nDHPort = -1;

        // An uninitialized client is set up through CManager first; -1 is returned if that fails.
        if (!proxyClient.isInit()) {
            if (!CManager.instance().initDahuaProxy(proxyClient)) {
                return nDHPort;
            }
        }
        DHProxyClient dhproxyClient = proxyClient.getProxyClient();

        // Status 3 counts as ready. The check runs up to 11 times with a 200 ms sleep after each
        // miss, so it gives up after about 2.2 s.
        int timeout = 1;
        while (dhproxyClient.status() != 3) {
            SystemClock.sleep(200);

            if (timeout > 10) {
                return -1;
            }
            timeout++;
        }

        timeout = 1;
        // The same counting with 500 ms sleeps gives up after 7 misses, about 3.5 s.
        while (dhproxyClient.query(sdwDHCode) != 1) {
            SystemClock.sleep(500);

            if (timeout > 6) {
                return -1;
            }
            timeout++;
        }

        // Up to 10 port attempts. Within one attempt, status 1 returns the port at once, while
        // status 2 stops waiting early. A port that never reaches status 1 is deleted before the
        // next attempt, so the worst case is about 200 s.
        for (int i = 0; i < 10; i++) {
            nDHPort = dhproxyClient.addPort(sdwDHCode, nDevPort, 0);

            //最多等待约20s
            for (int j = 0; j < 20; j++) {
                int portStatus = dhproxyClient.portStatus(nDHPort);
                if (portStatus == 2) {
                    break;
                }

                if (portStatus == 1) {
                    return nDHPort;
                }

                SystemClock.sleep(1000);
            }

            dhproxyClient.delPort(nDHPort);
        }

        return -1;
    }

    /**
     * Public login entry point. Returns the device as its handle, or null with
     * pstOutParam.emErrorCode set. pstOutParam must not be null, even when pstInParam is. For
     * device types 0 and 4, pstInParam's address and port are overwritten with the local proxy
     * endpoint.
     */
    public AV_HANDLE login(AV_IN_Login pstInParam, AV_OUT_Login pstOutParam) {
        AV_HANDLE hDeviceHandle = null;

        do {
            if (null == pstInParam) {
                pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error;
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                hDeviceHandle = null;
                break;
            }
            LogHelper.d("login", "开始登录，登录信息：" + "strDevIP=" + pstInParam.strDevIP
                    + ", nDevPort=" + pstInParam.nDevPort
                    + ", strUsername=" + pstInParam.strUsername
                    + ", deviceType=" + pstInParam.deviceType
                    + ", nSpecCap=" + pstInParam.nSpecCap
                    + ", bCloudLogin=" + pstInParam.bCloudLogin, new Throwable().getStackTrace()[0]);

            String strDeviceCode = "";
            int nVVPort = 0;
            int p2pType = -1;

            // strDeviceCode and nDevPort keep the caller's original address and port, because the
            // switch below may overwrite them in pstInParam.
            strDeviceCode = pstInParam.strDevIP;
            pstOutParam.nDeviceType = pstInParam.deviceType;

            int nDevPort = pstInParam.nDevPort;
            switch (pstInParam.deviceType) {
                case 0:
                case 4: {
                    DDNSDevice ddnsDevice = DDNSHelper.getInstance().getDeviceBySequence(pstInParam.deviceType, pstInParam.strDevIP);
                    if (null != ddnsDevice) {
                        // p2pType 1 uses proxy client 2 and p2pType 2 uses proxy client 1, with
                        // output device type 4. p2pType 0, and any value not handled here, leaves
                        // nVVPort at 0 and fails with a connect error.
                        if (ddnsDevice.p2pType == 0) {
                            pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                            return null;
                        } else {
                            int nOutDeviceType = 0;
                            if (ddnsDevice.p2pType == 1) {
                                nVVPort = connectByDH(CManager.instance().getProxyClientByType(2),
                                        ddnsDevice.devSequence, ddnsDevice.port);
                            } else if (ddnsDevice.p2pType == 2) {
                                nVVPort = connectByDH(CManager.instance().getProxyClientByType(1),
                                        ddnsDevice.devSequence, ddnsDevice.port);
                                nOutDeviceType = 4;
                            }

                            if (nVVPort > 0) {
                                // From here on the login goes to the local proxy port on the
                                // loopback address instead of the device's own address.
                                pstInParam.strDevIP = "127.0.0.1";
                                pstInParam.nDevPort = nVVPort;
                                p2pType = ddnsDevice.p2pType;
                                pstOutParam.nDeviceType = nOutDeviceType;
                            } else {
                                pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                                return null;
                            }
                        }
                    } else {
                        pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                        return null;
                    }
                }
                break;
                case 1:
                case 2:
                {
                    DDNSDevice ddnsDevice = DDNSHelper.getInstance().getDeviceByDomainName(pstInParam.strDevIP);

                    if (null != ddnsDevice) {
                        // Only the port comes from the lookup; strDevIP stays the domain name the
                        // caller passed.
                        pstInParam.nDevPort = ddnsDevice.port;
                        pstOutParam.nDeviceType = pstInParam.deviceType;
                    } else {
                        pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Connect;
                        return null;
                    }
                }
                break;
                default:
                    break;
            }

            // loginDevice has already put a successful device in m_allDevice, which is why logout
            // below finds it.
            CDevice device = loginDevice(pstInParam, pstOutParam);
            if (null != device) {
                Log.d("Login", "filtrateDevice");
                if (filtrateDevice(device)) {
                    LogHelper.d("login", "----> 不支持的设备", new Throwable().getStackTrace()[0]);
                    pstOutParam.emErrorCode = AV_Login_ErrorCode.AV_Login_Error_Wrong_NoSupport;
                    // so that the logout deletes the proxy port too
                    device.setP2PType(p2pType);
                    device.setM_PortMap(nDevPort, nVVPort);
                    logout(device);
                    device = null;
                    break;

                }
                LogHelper.d("login", "----> 登录成功", new Throwable().getStackTrace()[0]);
            } else if (nVVPort > 0) {
                // No device holds the proxy port of a failed login, so it is deleted here.
                CManager.instance().getProxyClientByType(p2pType == 1 ? 2 : 1).getProxyClient().delPort(nVVPort);
            }

            if (null != device) {
                device.setP2PType(p2pType);
                device.setDeviceCode(strDeviceCode);
                if (pstInParam.deviceType == 0 || pstInParam.deviceType == 4) {
                    // Maps the original device port to the local proxy port, which stays 0 for a
                    // direct login with type 0 or 4 never reached here.
                    device.setM_PortMap(nDevPort, nVVPort);
                }
            }

            hDeviceHandle = device;
        } while (false);

        return hDeviceHandle;
    }

    /**
     * Sends a logout request for the device's session, cleans the device and removes it from
     * m_allDevice. Sets the last error for a null handle or for a device not in the list; a device
     * with no info is skipped without an error.
     */
    public void logout(AV_HANDLE hDeviceHandle) {
        do {
            if (null == hDeviceHandle) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                break;
            }

            CDevice device = (CDevice) hDeviceHandle;
            if (null == device || null == device.getDevInfo()) {
                break;
            }

            if (!containDevice(device)) {
                CManager.instance().setLastError(AVNetSDK.AV_DEV_HAVE_LOGOUT);
                break;
            }

            LogoutRequest logoutRequest = new LogoutRequest();
            logoutRequest.setSessionId(device.getDevInfo().sessionId);
            COperate operate = new COperate();
            operate.setSendPDU(logoutRequest);
            // The request is only queued on the device here, with no wait for a reply, before
            // clean runs.
            device.pushOperate(operate);

            device.clean();

            removeDeviceFromList(device);
        } while (false);
    }

    /**
     * Returns true when the device must be rejected. Only device types containing "DVR" or "NVR"
     * are checked. With identifier "KL", or when the version query fails, the device is accepted.
     */
    private boolean filtrateDevice(AV_HANDLE hDeviceHandle) {
        boolean bRetCode = false;
        do {
            CDevice device = (CDevice) hDeviceHandle;
            LogHelper.d("login", "----> szDevType:" + device.getDevInfo().szDevType, new Throwable().getStackTrace()[0]);
            if (device.getDevInfo().szDevType.contains("DVR") || device.getDevInfo().szDevType.contains("NVR")) {
                String identifier = CManager.instance().getLogicControler().identifier;
                if ("KL".equals(identifier)) {
                    break;
                }

                AV_IN_SysInfo in = new AV_IN_SysInfo();
                AV_OUT_SysInfo out = new AV_OUT_SysInfo();

                String szDeviceType = null;

                in.nType = SysInfoRequest.TYPE_DEVICE_VERSION;
                if (!CManager.instance().getSysInfoMdl().getSystemInfo(hDeviceHandle, in, out)) {
                    break;
                }

                szDeviceType = (String) out.val;
                // A version string containing "KL" is always rejected. Otherwise the identifier
                // check applies only when identifier is not "DH" and isIdentifier parses as true
                // (Boolean.parseBoolean: "true" in any case; null gives false). The device is then
                // rejected if its version string lacks the identifier.
                if (szDeviceType.contains("KL")) {
                    bRetCode = true;
                } else if (!"DH".equals(identifier) && Boolean.parseBoolean(CManager.instance().getLogicControler().isIdentifier)) {
                    bRetCode = !szDeviceType.contains(identifier);
                }
            }
        } while (false);
        return bRetCode;
    }
}
