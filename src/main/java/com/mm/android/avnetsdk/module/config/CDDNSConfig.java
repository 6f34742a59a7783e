/*
 * Reads and writes a device's DDNS settings, choosing for each call between a binary config path
 * and an F6 request/response path. getConfig and setConfig ask ConfigUitl which protocol type
 * applies to the named config and dispatch to the matching helper. A null type returns false, and
 * any type other than f6 falls back to binary. The binary path goes through the config module with
 * a fixed normal-config type code and converts between a DDNS object and delimited text, while the
 * F6 path sends a sequence-numbered request on the device session and waits up to the network wait
 * time. Failures return false, and most of them set CManager's last error.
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
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info.ProtocolType;
import com.mm.android.avnetsdk.protocolstack.DDNSGetConfigResponse;
import com.mm.android.avnetsdk.protocolstack.DDNSSetConfigRequest;
import com.mm.android.avnetsdk.protocolstack.F6CommonResponse;
import com.mm.android.avnetsdk.protocolstack.F6ConfigGetRequest;
import com.mm.android.avnetsdk.protocolstack.F6ConfigSetRequest;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNS;
import com.mm.android.avnetsdk.protocolstack.entity.config.DDNSOption;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

public class CDDNSConfig {

    /**
     * Fetches the raw binary config and parses it into a DDNS object placed in retBuffer;
     * stuInNewConfigEx is never read. An entry with fewer than ten fields throws
     * ArrayIndexOutOfBoundsException, and a non-numeric id, port or keepAlive throws
     * NumberFormatException; neither is caught here.
     */
    private boolean getBinaryConfig(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        AV_IN_Config av_in_config = new AV_IN_Config();
        AV_OUT_Config av_out_config = new AV_OUT_Config();
        av_in_config.type = E_ConfigType.NORMAL_CFG;
        // setBinaryConfig uses the same type code, so reads and writes address the same config
        // record.
        av_in_config.nNormalCfgType = -116;
        ret = CManager.instance().getConfigMdl().AV_GetDeviceConfig(device, av_in_config, av_out_config);
        if (ret) {
            DDNS ddns = new DDNS();
            // Entries are separated by "::", fields within an entry by "&&"
            String text = new String((byte[]) av_out_config.value);
            // split drops trailing empty strings, so a trailing "::" adds no entry. An empty text
            // still yields one entry, "", whose lone field then fails parseInt.
            String[] entries = text.split("::");
            ddns.tables = new DDNSOption[entries.length];
            for (int i = 0; i < entries.length; i++) {
                DDNSOption option = new DDNSOption();
                // Fields are read by position: id, enable, protocol, address, port, hostName,
                // userName, password, alias, keepAlive. An empty last field is dropped by split,
                // which shortens the array.
                String[] fields = entries[i].split("&&");
                option.id = Integer.parseInt(fields[0]);
                // Only the exact text "0" disables an entry; any other value, including empty,
                // enables it.
                if ("0".equals(fields[1])) {
                    option.enable = false;
                } else {
                    option.enable = true;
                }
                option.protocol = fields[2];
                option.address = fields[3];
                option.port = Integer.parseInt(fields[4]);
                option.hostName = fields[5];
                option.userName = fields[6];
                option.password = fields[7];
                option.alias = fields[8];
                option.keepAlive = Integer.parseInt(fields[9]);
                ddns.tables[i] = option;
            }
            stuOutNewConfigEx.retBuffer = ddns;
            ret = true;
        } else {
            // Every failure of the underlying read is reported as a wait timeout, whatever its
            // cause.
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        }
        return ret;
    }

    /**
     * Sends the config name and channel as an F6 get request and, on success, passes the
     * response's value to retBuffer unchanged.
     */
    private boolean getF6Config(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        F6ConfigGetRequest f6ConfigGetRequest = new F6ConfigGetRequest();
        DDNSGetConfigResponse ddnsGetConfigResponse = new DDNSGetConfigResponse();
        // The same ID goes into the request and to pushAsSequenceOperate, which uses it to pair
        // the reply with this request.
        int nSeq = SequenceHelper.getNextID();
        f6ConfigGetRequest.mMethodName = stuInNewConfigEx.strCfgName;
        f6ConfigGetRequest.mChannelID = stuInNewConfigEx.nChannelID;
        f6ConfigGetRequest.m_nSequenceID = nSeq;
        f6ConfigGetRequest.m_session = device.getDevInfo().sessionId;
        // A non-zero result means no usable reply arrived within nWaitTime; bOK and nRetCode are
        // consulted only when it is zero.
        int iRet = device.pushAsSequenceOperate(f6ConfigGetRequest, ddnsGetConfigResponse, nSeq, CManager.instance().getNetWorkParam().nWaitTime);
        if (iRet != 0) {
            CManager.instance().setLastError(AVNetSDK.AV_NET_WAIT_TIMEOUT);
        } else if (ddnsGetConfigResponse.bOK) {
            stuOutNewConfigEx.retBuffer = ddnsGetConfigResponse.value;
            ret = true;
        } else {
            // Device codes 1 to 4 map to specific SDK errors; any other code, including 0 with bOK
            // false, becomes an unknown error.
            switch (ddnsGetConfigResponse.nRetCode) {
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
                    break;
            }
        }
        return ret;
    }

    public boolean getConfig(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        // The type is looked up for "configManager.getConfig" with this config name. On null, this
        // method returns false without setting a last error itself.
        ProtocolType ptType = ConfigUitl.getConfigMemberVersionType(device, "configManager.getConfig", stuInNewConfigEx.strCfgName);
        if (ptType == null) {
            return ret;
        } else {
            switch (ptType) {
                case binary:
                    ret = getBinaryConfig(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
                case f6:
                    ret = getF6Config(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
                // Any type other than binary or f6 is treated as binary.
                default:
                    ret = getBinaryConfig(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
            }

        }
        return ret;
    }

    /**
     * Serializes the DDNS held in setBuffer into the format getBinaryConfig parses. setBuffer must
     * hold a DDNS with non-null tables, or the cast or the length read throws; empty tables send
     * an empty string.
     */
    private boolean setBinaryConfig(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        AV_IN_Config av_in_config = new AV_IN_Config();
        AV_OUT_Config av_out_config = new AV_OUT_Config();
        av_in_config.type = E_ConfigType.NORMAL_CFG;
        av_in_config.nNormalCfgType = -116;
        DDNS ddns = (DDNS) stuInNewConfigEx.setBuffer;
        DDNSOption[] tables = ddns.tables;
        int length = tables.length;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            DDNSOption option = tables[i];
            // Values are appended without escaping, so a value containing "&&" or "::" is split
            // into extra fields or entries when read back. A null string is written as the text
            // "null".
            buffer.append(option.id + "&&");
            if (option.enable) {
                buffer.append("1&&");
            } else {
                buffer.append("0&&");
            }
            buffer.append(option.protocol + "&&");
            buffer.append(option.address + "&&");
            buffer.append(option.port + "&&");
            buffer.append(option.hostName + "&&");
            buffer.append(option.userName + "&&");
            buffer.append(option.password + "&&");
            buffer.append(option.alias + "&&");
            // The separator goes only between entries, so two entries give "...&&60::...&&60" with
            // no trailing "::".
            if (i < length - 1) {
                buffer.append(option.keepAlive + "::");
            } else {
                buffer.append(option.keepAlive);
            }
        }
        av_in_config.setBuffer = buffer.toString().getBytes();
        // No last error is set here on failure; whatever AV_SetDeviceConfig records remains.
        ret = CManager.instance().getConfigMdl().AV_SetDeviceConfig(device, av_in_config, av_out_config);
        return ret;
    }

    public boolean setF6Config(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        // The DDNS in setBuffer becomes the request body; the common header fields are filled in
        // below.
        F6ConfigSetRequest f6ConfigSetRequest = new DDNSSetConfigRequest((DDNS) stuInNewConfigEx.setBuffer);
        F6CommonResponse ddnsSetConfigResponse = new F6CommonResponse();
        int nSeq = SequenceHelper.getNextID();
        f6ConfigSetRequest.mMethodName = stuInNewConfigEx.strCfgName;
        f6ConfigSetRequest.mChannelID = stuInNewConfigEx.nChannelID;
        f6ConfigSetRequest.m_nSequenceID = nSeq;
        f6ConfigSetRequest.m_session = device.getDevInfo().sessionId;
        int iRet = device.pushAsSequenceOperate(f6ConfigSetRequest, ddnsSetConfigResponse, nSeq, CManager.instance().getNetWorkParam().nWaitTime);
        if (iRet != 0) {
            // On this path a send or wait failure is recorded as AV_Illegal_Param.
            CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
        } else if (ddnsSetConfigResponse.bOK) {
            ret = true;
        } else {
            switch (ddnsSetConfigResponse.nRetCode) {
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
                // A return code of 0 counts as success even when bOK is false.
                case 0:
                    ret = true;
                    break;
                default:
                    CManager.instance().setLastError(AVNetSDK.AV_Error_Unknow);
                    break;
            }
        }
        return ret;
    }

    public boolean setConfig(CDevice device, AV_IN_NewConfigEx stuInNewConfigEx, AV_OUT_NewConfigEx stuOutNewConfigEx) {
        boolean ret = false;
        // The capability is looked up under the setConfig method name rather than the getConfig
        // one; a null type again returns false.
        ProtocolType ptType = ConfigUitl.getConfigMemberVersionType(device, "configManager.setConfig", stuInNewConfigEx.strCfgName);
        if (ptType == null) {
            return ret;
        } else {
            switch (ptType) {
                case binary:
                    ret = setBinaryConfig(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
                case f6:
                    ret = setF6Config(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
                // Any type other than binary or f6 is written through the binary path.
                default:
                    ret = setBinaryConfig(device, stuInNewConfigEx, stuOutNewConfigEx);
                    break;
            }
        }
        return ret;
    }
}
