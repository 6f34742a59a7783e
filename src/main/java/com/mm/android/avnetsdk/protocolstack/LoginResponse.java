/*
 * Parses the device's login reply into an Afk_dvrdevice_info and a few flags. Header bytes 8 and 9
 * decide success, and byte 12 is a device code mapped to an internal type number and a type name.
 * Other header bytes give the session id, channel counts and capability fields. The UTF-8 body is
 * then scanned for "Key:value\r\n" lines. Results are read through the getters after Deserialize.
 * Serialize returns null.
 */
package com.mm.android.avnetsdk.protocolstack;

import android.util.Log;

import com.mm.android.avnetsdk.param.DvrCap;
import com.mm.android.avnetsdk.param.ParamHelper;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;

public class LoginResponse implements IPDU
{
    /**
     * A result code of 13 does not mark the login failed, even when byte 8 is non-zero.
     */
    private static final int MD5ERRORCODE = 13;

    /**
     * Starts true and is cleared only by the checks in Deserialize or by setLoginSuccess.
     */
    private boolean m_bLoginSuccess = true;

    public String mRandomStr;

    public String mRealmStr;

    private int m_card_Query_Info;

    private int m_isQuickConfig;

    private int m_multiPlayEnable;

    private int m_resultCode;

    private Afk_dvrdevice_info m_stuDevInfo = new Afk_dvrdevice_info();

    @Override
    public boolean Deserialize(byte[] data)
    {
        m_resultCode = data[9];
        // Failure needs byte 8 to be non-zero and a code other than 13. Parsing continues
        // afterwards, so device info is still filled in for a failed login.
        if ((data[8] != 0) && (m_resultCode != MD5ERRORCODE))
        {
            m_bLoginSuccess = false;
        }


        // Masking with 0xFF keeps the code in 0..255, so 254 and 255 match their cases instead of
        // becoming negative.
        int deviceType = data[12] & 0xFF;
        switch (deviceType)
        {
        case 0:
            deviceType = 10;
            m_stuDevInfo.szDevType = "DHDVR_HB";
            break;
        case 1:
            deviceType = 9;
            m_stuDevInfo.szDevType = "DHDVR_GB";
            break;
        case 2:
            deviceType = 8;
            m_stuDevInfo.szDevType = "DHDVR_LB";
            break;
        case 3:
            deviceType = 2;
            m_stuDevInfo.szDevType = "DHDVR_NONREALTIME";
            break;
        case 4:
            deviceType = 15;
            m_stuDevInfo.szDevType = "DHDVR_ATM";
            break;
        case 5:
            deviceType = 23;
            m_stuDevInfo.szDevType = "DHNVS_NVS_S";
            break;
        case 6:
            deviceType = 24;
            m_stuDevInfo.szDevType = "DHNVS_NVS_E";
            break;
        case 7:
            deviceType = 16;
            m_stuDevInfo.szDevType = "DHDVR_NB";
            break;
        case 8:
            deviceType = 17;
            m_stuDevInfo.szDevType = "DHDVR_LN";
            break;
        case 9:
            deviceType = 18;
            m_stuDevInfo.szDevType = "DHDVR_BAV";
            break;
        case 10:
            deviceType = 21;
            m_stuDevInfo.szDevType = "DHDVR_NVS_B";
            break;
        case 11:
            deviceType = 22;
            m_stuDevInfo.szDevType = "DHNVS_NVS_H";
            break;
        // Code 12 stops parsing at once. The result becomes LOGIN_RESULT_NOSUPPORT and no session,
        // channel or body fields are read.
        case 12:
            m_stuDevInfo.szDevType = "DH_NVD_SERIAL";
            m_resultCode = ParamHelper.LOGIN_RESULT_NOSUPPORT;
            m_bLoginSuccess = false;
            return false;
        case 50:
            deviceType = 19;
            m_stuDevInfo.szDevType = "DHSDIP";
            break;
        case 51:
            deviceType = 20;
            m_stuDevInfo.szDevType = "DHIPC";
            break;
        case 55:
            deviceType = 20;
            m_stuDevInfo.szDevType = "DH_IPC_400";
            break;
        case 60:
            deviceType = 20;
            m_stuDevInfo.szDevType = "DH_IPC_A6";
            break;
        // Code 254 only logs the raw code and leaves szDevType unchanged. A later DeviceClass line
        // can still set it.
        case 254:
            deviceType = 25;
            LogHelper.d("deviceType", "\u8bbe\u5907\u7c7b\u578b\u8fd4\u56de\u7801: " + (data[12] & 0xFF), null);
            break;
        // Code 255 takes the type name from the body start. Its length is the low byte at
        // OFF_BODY_LEN, and it is decoded with the platform default charset.
        case 255:
            deviceType = 25;
            m_stuDevInfo.szDevType = new String(data, ProtocolDefine.HEADER_LEN, data[ProtocolDefine.OFF_BODY_LEN] & 0xFF);
            break;
        case 61:
            deviceType = 27;
            m_stuDevInfo.szDevType = "DH_DVR_N5";
            break;
        case 62:
            deviceType = 28;
            m_stuDevInfo.szDevType = "DH_DVR_MIX_DVR";
            break;
        // Code 63 uses byte 13 to pick the type: 30 when byte 13 is 1, otherwise 29.
        case 63:
            if (data[13] == 1) {
                deviceType = 30;
                m_stuDevInfo.szDevType = "DH_SVR_BS";
            } else {
                deviceType = 29;
                m_stuDevInfo.szDevType = "DH_SVR_SERIAL";
            }
            break;
        case 65:
            deviceType = 31;
            m_stuDevInfo.szDevType = "DH_NVR_SERIAL";
            break;
        case 66:
            deviceType = 32;
            m_stuDevInfo.szDevType = "DH_DVR_N51";
            break;
        case 67:
            deviceType = 33;
            m_stuDevInfo.szDevType = "DH_ITSE_SERIAL";
            break;
        case 68:
            deviceType = 34;
            m_stuDevInfo.szDevType = "DH_ITC_SERIAL";
            break;
        case 70:
            deviceType = 35;
            m_stuDevInfo.szDevType = "DH_ITC_HWS";
            break;
        // Unlisted codes map to 25, the same number as codes 254 and 255.
        default:
            deviceType = 25;
            m_stuDevInfo.szDevType = "Unknown device type.";
            break;
        }

        Log.d("aa", "deviceType: " + m_stuDevInfo.szDevType);
        // The protocol version is the high nibble of byte 3, for example 0x60 gives 6.
        m_stuDevInfo.protocol_version = (data[3] & 0xFF) >> 4;

        byte[] sessionid = new byte[4];
        System.arraycopy(data, 16, sessionid, 0, 4);
        m_stuDevInfo.sessionId = sessionid;

        m_stuDevInfo.type = deviceType;
        // Byte 2 is the high byte and byte 10 the low byte of the channel count, for example 0x01
        // and 0x04 give 260.
        m_stuDevInfo.channelcount = ((data[2] & 0xff) << 8) + (data[10] & 0xff);
        m_stuDevInfo.ispreview = data[1] != 0;
        m_stuDevInfo.ispal = data[28] == 0;
        m_stuDevInfo.version = 0;
        m_stuDevInfo.enctype = data[11];
        // DvrCap receives the mapped type number, not the raw code, so these capabilities depend
        // on the switch above.
        m_stuDevInfo.alarminputcount = DvrCap.alarminputCount(deviceType, data);
        m_stuDevInfo.alarmoutputcount = DvrCap.alarmoutputCount(deviceType, data);
        m_stuDevInfo.istrans = DvrCap.transability(deviceType);
        m_stuDevInfo.istalk = DvrCap.talkability(deviceType);
        // Only bit 0x08 of byte 31 matters, giving 1 or 0.
        m_card_Query_Info = ((data[31] & 0x08) != 0) ? 1 : 0;

        // Byte 1 drives both ispreview and m_multiPlayEnable. The latter keeps the raw signed
        // value.
        m_multiPlayEnable = data[1];
        m_isQuickConfig = data[20];
        m_stuDevInfo.IsQuickConfig = m_isQuickConfig;
        m_stuDevInfo.AnalogChnNum = data[29];

        String recvData = null;
        try
        {
            // The whole body is decoded as UTF-8. A header-only frame gives an empty string, so
            // the key scan below is skipped.
            recvData = new String(data, ProtocolDefine.HEADER_LEN, data.length - ProtocolDefine.HEADER_LEN, "utf-8");
            LogHelper.d("login", "\u767b\u5f55\u6269\u5c55\u6570\u636e\uff1a" + recvData, null);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // Each key uses its last occurrence and takes the text up to the next \r\n after it, so
        // every value must be followed by \r\n. Values are not trimmed.
        if ((recvData != null) && !(recvData.trim().equals("")))
        {
            int index;
            String strValue;
            if (recvData.contains("Authorization:"))
            {
                index = recvData.lastIndexOf("Authorization:");
                strValue = recvData.substring(index + "Authorization:".length(), recvData.indexOf("\r\n", index
                        + "Authorization:".length()));
                m_stuDevInfo.strBackRandom = strValue;
            }
            if (recvData.contains("Mac:"))
            {
                index = recvData.lastIndexOf("Mac:");
                strValue = recvData.substring(index + "Mac:".length(), recvData.indexOf("\r\n", index
                        + "Mac:".length()));
                m_stuDevInfo.strMac = strValue;
            }

            if (recvData.contains("Realm:"))
            {
                index = recvData.lastIndexOf("Realm:");
                strValue = recvData.substring(index + "Realm:".length(), recvData.indexOf("\r\n", index
                        + "Realm:".length()));
                mRealmStr = strValue;
            }

            if (recvData.contains("Random:"))
            {
                index = recvData.lastIndexOf("Random:");
                strValue = recvData.substring(index + "Random:".length(), recvData.indexOf("\r\n", index
                        + "Random:".length()));
                mRandomStr = strValue;
            }

            // A DeviceClass line overrides the name chosen from byte 12, including the text set
            // for unknown codes.
            if (recvData.contains("DeviceClass:"))
            {
                index = recvData.lastIndexOf("DeviceClass:");
                strValue = recvData.substring(index + "DeviceClass:".length(), recvData.indexOf("\r\n", index
                        + "DeviceClass:".length()));
                m_stuDevInfo.szDevType = strValue;
            }

            LogHelper.d("deviceType", "deviceType: " + m_stuDevInfo.szDevType, null);
        }

        return m_bLoginSuccess;
    }

    @Override
    public byte[] Serialize()
    {
        return null;
    }

    public int getM_card_Query_Info()
    {
        return m_card_Query_Info;
    }

    public int getM_isQuickConfig()
    {
        return m_isQuickConfig;
    }

    public int getM_multiPlayEnable()
    {
        return m_multiPlayEnable;
    }

    public int getM_resultCode()
    {
        return m_resultCode;
    }

    public Afk_dvrdevice_info getM_stuDevInfo()
    {
        return m_stuDevInfo;
    }

    public boolean isLoginSuccess()
    {
        return m_bLoginSuccess;
    }

    public void setLoginSuccess(boolean b)
    {
        m_bLoginSuccess = b;
    }
}
