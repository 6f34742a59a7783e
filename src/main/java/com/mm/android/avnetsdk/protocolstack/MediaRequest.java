/*
 * Builds the request for a media stream or preview in one of three layouts chosen by
 * mIsProVersion. Layout 0 copies raw channel and media-type bytes into a 48-byte binary frame, and
 * layout 1 sends text lines for channel, stream and operation. Layout 2 sends a text
 * GetParameterNames request for monitor or preview parameters. The first constructor sets the
 * fields layouts 1 and 2 read, and the second sets those layout 0 reads. Deserialize always
 * returns false.
 */
package com.mm.android.avnetsdk.protocolstack;

import com.mm.android.avnetsdk.utilty.ExtByte;
import com.mm.android.avnetsdk.utilty.SequenceHelper;

import java.util.Locale;

public class MediaRequest implements IPDU {
    private int mIsProVersion;

    private int mChannel;

    private int mState;

    private int mConnectId;

    private int mSubType;

    private byte[] m_channelNum;

    private byte[] m_mediaType;

    private int m_previewNo;

    private int m_previewType;

    public MediaRequest(int mIsProVersion, int mChannel, int mState, int mConnectId, int mSubType,
            int mPreviewNo, int previewType) {
        this.mIsProVersion = mIsProVersion;
        this.mChannel = mChannel;
        this.mState = mState;
        this.mConnectId = mConnectId;
        this.mSubType = mSubType;
        this.m_previewNo = mPreviewNo;
        this.m_previewType = previewType;
    }

    public MediaRequest(int mIsProVersion, byte[] channelNum, byte[] mediaType, int previewNo,
            int previewType) {
        this.mIsProVersion = mIsProVersion;
        this.m_channelNum = channelNum;
        this.m_mediaType = mediaType;
        this.m_previewNo = previewNo;
        this.m_previewType = previewType;
    }

    @Override
    public boolean Deserialize(byte[] data) {
        return false;
    }

    @Override
    public byte[] Serialize() {
        byte[] buffer = null;
        switch (mIsProVersion) {
            case 0:
                // The frame carries a 16-byte body, the length written at OFF_BODY_LEN.
                // m_channelNum lands at offset 8 and m_mediaType right after the header. Each must
                // fit, or arraycopy throws.
                buffer = new byte[48];
                buffer[0] = 0x11;
                ExtByte.DWORD(buffer, ProtocolDefine.OFF_BODY_LEN, 16);

                buffer[24] = (byte) m_previewNo;
                buffer[25] = (byte) m_previewType;

                System.arraycopy(m_channelNum, 0, buffer, 8, m_channelNum.length);
                System.arraycopy(m_mediaType, 0, buffer, ProtocolDefine.HEADER_LEN, m_mediaType.length);
                break;
            case 1:
                String strMedia = String
                        .format(
                                Locale.US,
                                "ChannelName:%d\r\nStream:%d\r\nOperate:%d\r\nProtocol:tcp\r\n\r\n",
                                mChannel, mSubType, mState);
                // The length is counted in chars. This equals the byte count because the Locale.US
                // format yields only ASCII. Channel 1, stream 0 and operate 1 give a 52-byte body.
                int len = strMedia.length();
                byte[] bufferMedia = new byte[len + ProtocolDefine.HEADER_LEN];
                bufferMedia[0] = 0x11;
                // Byte 26 is set to 8 only in this layout, and header byte 0 is 0x11 as in layout
                // 0.
                bufferMedia[26] = 8;
                System.arraycopy(strMedia.getBytes(), 0, bufferMedia, ProtocolDefine.HEADER_LEN, strMedia.length());
                ExtByte.DWORD(bufferMedia, ProtocolDefine.OFF_BODY_LEN, len);
                return bufferMedia;
            case 2:
                String strPreview = "";
                // An m_previewNo of -1 selects the monitor request carrying channel, state,
                // connection and stream. Any other value sends a preview request with split type,
                // connection and sub mode. Each call draws a new TransactionID from
                // SequenceHelper.
                if (m_previewNo == -1) {
                    String method = "Dahua.Device.Network.Monitor.General";
                    strPreview = String
                            .format(
                                    Locale.US,
                                    "TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:%s\r\nchannel:%d\r\nstate:%d\r\nConnectionID:%d\r\nstream:%d\r\n\r\n",
                                    SequenceHelper.getNextID(), method, mChannel, mState,
                                    mConnectId, mSubType);
                } else {
                    String method = "Dahua.Device.Network.Preview.General";
                    strPreview = String
                            .format(
                                    Locale.US,
                                    "TransactionID:%d\r\nMethod:GetParameterNames\r\nParameterName:%s\r\nSplitType:%d\r\nConnectionID:%d\r\nSubMode:%d\r\n\r\n",
                                    SequenceHelper.getNextID(), method, m_previewNo, mConnectId,
                                    m_previewType);
                }

                int length = strPreview.length();
                byte[] bufferPre = new byte[length + ProtocolDefine.HEADER_LEN];
                // Header byte 0 carries CMD_F4 here instead of the 0x11 used by the other layouts.
                // The body length again equals the char count of the ASCII text.
                bufferPre[0] = (byte) ProtocolDefine.CMD_F4;
                System.arraycopy(strPreview.getBytes(), 0, bufferPre, ProtocolDefine.HEADER_LEN, strPreview.length());

                ExtByte.DWORD(bufferPre, ProtocolDefine.OFF_BODY_LEN, length);
                return bufferPre;
        }
        // Only layout 0 reaches this return. Any mIsProVersion other than 0, 1 or 2 yields null.
        return buffer;
    }
}
