/*
 * Reads and writes a device's blind-detect configuration over whichever protocol the device
 * reports for the named config: F5, F6 or binary. getConfig and setConfig look up that protocol
 * through ConfigUitl and dispatch to a matching private path. If the lookup returns null, they
 * return false without setting an error. F5 paths send one request per channel, F6 paths send one
 * session-bound request, and each request gets a fresh sequence ID from SequenceHelper. Binary
 * paths fetch two raw blocks through the config module, and the setter patches those fetched
 * buffers before writing them back, so every write is preceded by a read. Failures are reported
 * through CManager's last error, and results go to pOUT.retBuffer.
 */
package com.mm.android.avnetsdk.module.config;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.param.AV_IN_Config;
import com.mm.android.avnetsdk.param.AV_IN_NewConfigEx;
import com.mm.android.avnetsdk.param.AV_OUT_Config;
import com.mm.android.avnetsdk.param.AV_OUT_NewConfigEx;
import com.mm.android.avnetsdk.param.E_ConfigType;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.BlindDetectGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.BlindDetectSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F5CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.NativeProtocolHelper;
import com.mm.android.avnetsdk.protocolstack.NewConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_BLINDDETECT;
import com.mm.android.avnetsdk.protocolstack.classstruct.CONFIG_WORKSHEET;
import com.mm.android.avnetsdk.protocolstack.classstruct.TIMESECTION;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetect;
import com.mm.android.avnetsdk.protocolstack.entity.config.BlindDetectOption;
import com.mm.android.avnetsdk.protocolstack.json.BD_GetBlindDetectResponseF5;
import com.mm.android.avnetsdk.protocolstack.json.BD_SetBlindDetectResquestF5;
import com.mm.android.avnetsdk.protocolstack.json.BlindDetectMangerParaser;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

/**
 * Holds no fields, so every call builds its own request and response objects and shares state only
 * through CManager and the device.
 */
public class CBlindDetectConfig {
    /**
     * Needs both binary fetches (type 124 and type 125, subtype 5) to succeed. A failure in either
     * sets AV_NET_WAIT_TIMEOUT whatever the cause, returns false and leaves pOUT untouched.
     */
    private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        boolean result = false;

        AV_IN_Config cin = new AV_IN_Config();
        AV_OUT_Config cout = new AV_OUT_Config();

        AV_IN_Config tin = new AV_IN_Config();
        AV_OUT_Config tout = new AV_OUT_Config();

        cin.type = E_ConfigType.SYS_CFG;
        cin.nNormalCfgType = 124;
        cin.nNormalCfgSubType = 5;
        // The channel is sent one-based in a byte, so channel 2 goes out as 3 and the all-channels
        // value -1 goes out as 0.
        cin.nExpandData = (byte)(pIN.nChannelID + 1);
        if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, cin, cout)) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        } else {
            tin.type = E_ConfigType.SYS_CFG;
            tin.nNormalCfgType = 125;
            tin.nNormalCfgSubType = 5;
            tin.nExpandData = (byte)(pIN.nChannelID + 1);
            if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, tin, tout)) {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            } else {
                BlindDetect blindDetect = new BlindDetect();
                // Gets the whole fetched buffer plus channel count and requested channel, and
                // returns per-channel entries that are merged with the shared worksheet below.
                CONFIG_BLINDDETECT[] cfg = NativeProtocolHelper.getCoverEvent((byte[])cout.value, device.getDevInfo().channelcount, pIN.nChannelID);
                CONFIG_WORKSHEET workSheet = NativeProtocolHelper.getWorkSheet((byte[])tout.value);
                // The parser combines the per-channel entries with the single worksheet into one
                // BlindDetect, which becomes the caller's result.
                blindDetect = BlindDetectMangerParaser.binaryToBlindDetect(cfg, workSheet, device.getDevInfo().channelcount);
                pOUT.retBuffer =  blindDetect;
                result = true;
            }
        }
        return result;
    }

    /**
     * A channel ID of -1 means every channel. That case issues channelcount separate requests and
     * assembles one BlindDetect from them; any other ID issues a single request.
     */
    private boolean getF5Config(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {

        // One request object and one response object are reused across all loop iterations. Each
        // push overwrites the response, so the table for channel i is copied out before the next
        // request.
        NewConfigGetRequest reqBlindDetect = new NewConfigGetRequest();
        BD_GetBlindDetectResponseF5 blindDetectResponseF5 = new BD_GetBlindDetectResponseF5();
        int nSequence;
        if (pIN.nChannelID == -1) {
            int channelcount = device.getDevInfo().channelcount;
            BlindDetect blindDetect = new BlindDetect();
            blindDetect.tables  = new BlindDetectOption[channelcount];
            for(int i = 0; i < channelcount; ++i) {
                nSequence = SequenceHelper.getNextID();
                reqBlindDetect.m_cfgName = pIN.strCfgName;
                reqBlindDetect.m_nChannel = i;
                reqBlindDetect.m_nSequence = nSequence;
                // A nonzero return means no reply matched the sequence ID within nWaitTime. The
                // loop stops at the first such channel, and pOUT is not set.
                if(device.pushAsSequenceOperate(reqBlindDetect, blindDetectResponseF5, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return false;
                }
                // Only return codes 1 to 4 end the call; any other value goes on to read the
                // result as on success.
                if (blindDetectResponseF5.mRetCode != 0) {
                    switch (blindDetectResponseF5.mRetCode) {
                        case 1:
                            CManager.instance().setLastError(AVNetSDK.AV_Error);
                            return false;
                        case 2:
                            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                            return false;
                        case 3:
                            CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                            return false;
                        case 4:
                            CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                            return false;
                    }
                }
                // Each single-channel reply carries its table at index 0. With 4 channels, four
                // requests fill tables[0] through tables[3] in channel order.
                blindDetect.tables[i] = blindDetectResponseF5.mBlindDetect.tables[0];
            }

            pOUT.retBuffer = blindDetect;
        } else {
            // In the single-channel case, the reply's own BlindDetect is handed back as is, rather
            // than being copied into a new one.
            nSequence = SequenceHelper.getNextID();
            reqBlindDetect.m_cfgName = pIN.strCfgName;
            reqBlindDetect.m_nChannel = pIN.nChannelID;
            reqBlindDetect.m_nSequence = nSequence;
            if(device.pushAsSequenceOperate(reqBlindDetect, blindDetectResponseF5, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0){
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return false;
            }

            if(blindDetectResponseF5.mRetCode != 0){
                switch (blindDetectResponseF5.mRetCode){
                    case 1:
                        CManager.instance().setLastError(AVNetSDK.AV_Error);
                        return false;
                    case 2:
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return false;
                    case 3:
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        return false;
                    case 4:
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        return false;
                }
            }


            pOUT.retBuffer = blindDetectResponseF5.mBlindDetect;
        }
        return true;
    }

    /**
     * Success needs both bOK and bRetResult. A reply with bOK true but bRetResult false returns
     * false without setting a last error.
     */
    private boolean getF6Config(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        boolean result = false;
        F6ConfigGetRequest reqBlindDetect = new F6ConfigGetRequest();
        BlindDetectGetConfigResponse response = new BlindDetectGetConfigResponse();

        int nSequence = SequenceHelper.getNextID();
        reqBlindDetect.mMethodName = pIN.strCfgName;
        reqBlindDetect.mChannelID = pIN.nChannelID;
        reqBlindDetect.m_nSequenceID = nSequence;
        // The session ID from the device info ties the request to the device's current login.
        reqBlindDetect.m_session = device.getDevInfo().sessionId;
        if (device.pushAsSequenceOperate(reqBlindDetect, response, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        } else {
             if (response.bOK) {
                 if (response.bRetResult) {
                     pOUT.retBuffer = response.value;
                     result = true;
                 }
             } else {
                 // Codes 1 to 4 map to specific SDK errors; every other code becomes
                 // AV_Error_Unknow.
                 switch (response.nRetCode) {
                    case 1:
                        CManager.instance().setLastError(AVNetSDK.AV_Error);
                        break;
                    case 2:
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        break;
                    case 3:
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        break;
                    case 4:
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        break;
                    default:
                        CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
                 }
             }
        }


        return result;
    }

    /**
     * The method name and config name together select the protocol. Any type other than f5 or f6,
     * including binary, takes the binary path.
     */
    public boolean getConfig(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        boolean result = false;
        Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", pIN.strCfgName);
        if (version != null) {
            switch (version) {
            case f5:
                result = getF5Config(device, pIN, pOUT);
                break;
            case f6:
                result = getF6Config(device, pIN, pOUT);
                break;
            case binary:
                result = getBinaryConfig(device, pIN, pOUT);
                break;
            default:
                result = getBinaryConfig(device, pIN, pOUT);
            }
        }
        return result;
    }

    /**
     * Mirrors getConfig: it looks up the protocol under the setConfig method name, and any type
     * other than f5 or f6 takes the binary path.
     */
    public boolean setConfig(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        boolean result = false;

        Afk_dvrdevice_info.ProtocolType version = ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", pIN.strCfgName);
        if (version != null) {
            switch (version) {
            case f5:
                result = setF5Config(device, pIN, pOUT);
                break;
            case f6:
                result = setF6Config(device, pIN, pOUT);
                break;
            case binary:
                result = setBinaryConfig(device, pIN, pOUT);
                break;
            default:
                result = setBinaryConfig(device, pIN, pOUT);
            }

        }
        return result;
    }

    /**
     * Expects pIN.setBuffer to hold a BlindDetect. For -1 the table count must equal the device's
     * channel count. Requests go out channel by channel and stop at the first failure, so channels
     * written before that point keep their new settings.
     */
    private boolean setF5Config(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        BlindDetect blindDetect = (BlindDetect)pIN.setBuffer;

        if(pIN.nChannelID == -1) {
            int count = blindDetect.tables.length;
            if(count != device.getDevInfo().channelcount) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            } else {
                for(int i = 0; i < count; ++i) {
                    int nSequence = SequenceHelper.getNextID();

                    // Each request is built from one table plus the device's channel count, its
                    // alarm output count and the target channel index.
                    BD_SetBlindDetectResquestF5 reqObj = new BD_SetBlindDetectResquestF5(blindDetect.tables[i], device.getDevInfo().channelcount, device.getDevInfo().alarmoutputcount, i);
                    F5CommonResponse res = new F5CommonResponse();


                    // This second ID replaces the one drawn above, and it is the one the reply is
                    // matched against.
                    nSequence = SequenceHelper.getNextID();
                    reqObj.m_nSequence = nSequence;
                    reqObj.m_nChannel = i;
                    reqObj.m_strCfgName = pIN.strCfgName;
                    // A failed push here is reported as AV_Illegal_Param, not as a timeout.
                    if(device.pushAsSequenceOperate(reqObj, res, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return false;
                    }

                    // Only a reply with bOK false and a code from 1 to 4 fails the call; any other
                    // code lets the loop continue.
                    if (!res.bOK) {
                        switch (res.nRetCode) {
                            case 1:
                                CManager.instance().setLastError(AVNetSDK.AV_Error);
                                return false;
                            case 2:
                                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                                return false;
                            case 3:
                                CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                                return false;
                            case 4:
                                CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                                return false;
                        }
                    }
                }
            }
        } else {
            // Picks the table to send. A single table is used as is for any channel. Otherwise the
            // count must match the channel count and the entry at nChannelID is taken, so with 4
            // tables and channel 2 it sends tables[2]. nChannelID must then be below the table
            // count.
            BlindDetectOption blindDetectOption = new BlindDetectOption();
            int count = blindDetect.tables.length;
            if(count == 1) {
                blindDetectOption = blindDetect.tables[0];
            } else {
                if(count != device.getDevInfo().channelcount) {
                    CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                    return false;
                }
                blindDetectOption = blindDetect.tables[pIN.nChannelID];
            }
            int nSequence = SequenceHelper.getNextID();

            BD_SetBlindDetectResquestF5 reqObj = new BD_SetBlindDetectResquestF5(blindDetectOption, device.getDevInfo().channelcount, device.getDevInfo().alarmoutputcount, pIN.nChannelID);
            F5CommonResponse res = new F5CommonResponse();


            nSequence = SequenceHelper.getNextID();
            reqObj.m_nSequence = nSequence;
            reqObj.m_nChannel = pIN.nChannelID;
            reqObj.m_strCfgName = pIN.strCfgName;
            if(device.pushAsSequenceOperate(reqObj, res, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
                CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                return false;
            }

            if (!res.bOK) {
                switch (res.nRetCode) {
                    case 1:
                        CManager.instance().setLastError(AVNetSDK.AV_Error);
                        return false;
                    case 2:
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        return false;
                    case 3:
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        return false;
                    case 4:
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * Wraps the caller's BlindDetect in a set request, tagged with the config name, channel,
     * sequence and session. The write counts as done when bOK is true or the return code is 0.
     */
    public boolean setF6Config(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT)
    {
        boolean result = false;
        F6ConfigSetRequest reqBlindDetect = new BlindDetectSetConfigRequest((BlindDetect)pIN.setBuffer);
        F6CommonResponse response = new F6CommonResponse();
        int nSequence = SequenceHelper.getNextID();
        reqBlindDetect.mMethodName = pIN.strCfgName;
        reqBlindDetect.mChannelID = pIN.nChannelID;
        reqBlindDetect.m_nSequenceID = nSequence;
        reqBlindDetect.m_session = device.getDevInfo().sessionId;
        // A failed push is reported as AV_Illegal_Param.
        if (device.pushAsSequenceOperate(reqBlindDetect, response, nSequence, CManager.instance().getNetWorkParam().nWaitTime) != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else {
            if (response.bOK) {
                result = true;
            } else {
                switch (response.nRetCode) {
                    // A reply with bOK false but code 0 still counts as success.
                    case 0:
                        result = true;
                        break;
                    case 1:
                        CManager.instance().setLastError(AVNetSDK.AV_Error);
                        break;
                    case 2:
                        CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
                        break;
                    case 3:
                        CManager.instance().setLastError(AVNetSDK.AV_CAN_NOT_SET_NOW);
                        break;
                    case 4:
                        CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
                        break;
                    default:
                        CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
                }
            }
        }
        return result;
    }

    /**
     * Does a read-modify-write. It fetches both blocks for the channel, patches them in place from
     * the caller's BlindDetect, then writes the first block and after it the second. The same
     * one-based channel byte is used for every read and write.
     */
    private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx pIN, AV_OUT_NewConfigEx pOUT) {
        AV_IN_Config cin = new AV_IN_Config();
        AV_OUT_Config cout = new AV_OUT_Config();

        AV_IN_Config tin = new AV_IN_Config();
        AV_OUT_Config tout = new AV_OUT_Config();

        cin.type = E_ConfigType.SYS_CFG;
        cin.nNormalCfgType = 124;
        cin.nNormalCfgSubType = 5;
        cin.nExpandData = (byte) (pIN.nChannelID + 1);
        if( !CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, cin, cout)) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
            return false;
        } else {
            tin.type = E_ConfigType.SYS_CFG;
            tin.nNormalCfgType = 125;
            tin.nNormalCfgSubType = 5;
            tin.nExpandData = (byte) (pIN.nChannelID + 1);
            if (!CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, tin, tout)) {
                CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                return false;
            } else {
                // The fetched buffers are reused as the outgoing ones, so bytes the patch does not
                // touch go back to the device unchanged.
                byte[] coverEvents = (byte[]) cout.value;

                AV_IN_Config cin2 = new AV_IN_Config();
                AV_OUT_Config cout2 = new AV_OUT_Config();

                cin2.type = E_ConfigType.SYS_CFG;
                cin2.nNormalCfgType = 124;
                cin2.nNormalCfgSubType = 5;
                cin2.nExpandData = (byte)(pIN.nChannelID + 1);


                byte[] workSheet = (byte[]) tout.value;

                AV_IN_Config tin2 = new AV_IN_Config();
                AV_OUT_Config tout2 = new AV_OUT_Config();

                tin2.type = E_ConfigType.SYS_CFG;
                tin2.nNormalCfgType = 125;
                tin2.nNormalCfgSubType = 5;
                tin2.nExpandData = (byte)(pIN.nChannelID + 1);


                // Starts as a fresh worksheet, is passed to blindDetectToBinary below, and its
                // schedule is read by the loop that follows.
                CONFIG_WORKSHEET worksheet = new CONFIG_WORKSHEET();

                BlindDetect blindDetect = (BlindDetect) pIN.setBuffer;

                // patches the fetched cover event buffer in place
                NativeProtocolHelper.setCoverEvent(coverEvents, BlindDetectMangerParaser.blindDetectToBinary(blindDetect, worksheet, device.getDevInfo().channelcount), device.getDevInfo().channelcount, pIN.nChannelID);

                // The block-124 write carries the cover-event buffer that setCoverEvent has just
                // patched.
                cin2.setBuffer = coverEvents;

                // Flattens a 7 by 6 schedule in row order: day i, section j lands at index i*6+j,
                // so day 2, section 3 goes to index 15.
                TIMESECTION[] tim = new TIMESECTION[42];
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 6; j++) {
                        tim[i * 6 + j] = worksheet.tsSchedule[i].timesection[j];
                    }
                }
                // Writes the worksheet and the flattened sections into the fetched block-125
                // buffer, which is then sent as the second write.
                NativeProtocolHelper.setWorkSheet(workSheet, worksheet, tim);

                tin2.setBuffer = workSheet;

                // The second write runs only if the first succeeds. If the second fails, the first
                // block is already written and no last error is set here.
                if (!CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, cin2, cout2)) {
                    CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
                    return false;
                } else if (!CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, tin2, tout2)) {
                    return false;
                }
            }
        }
        return true;
    }
}
