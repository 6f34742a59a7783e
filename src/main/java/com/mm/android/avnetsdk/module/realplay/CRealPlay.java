/*
 * Gives a live view of one channel of a device. startRealPlay checks the device, opens a
 * per-stream sub connection when the protocol is 6 or later, opens a player on the caller's view
 * if one was given, registers itself with the device's COperateData and sends a start
 * MediaRequest. stopRealPlay undoes these steps, with unregistering first. onData feeds each
 * arriving packet either to the player or to the data listener. The player handle is shared under
 * m_playLock by the data path, start and stop, and the audio, snapshot, record and zoom helpers,
 * and player callbacks go on to the caller's playerEventListener.
 */
package com.mm.android.avnetsdk.module.realplay;

import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.device.COperateData;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_RealPlay;
import com.mm.android.avnetsdk.param.AV_IN_StartRecord;
import com.mm.android.avnetsdk.param.AV_OUT_RealPlay;
import com.mm.android.avnetsdk.param.AV_OUT_StartRecord;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.Afk_dvrdevice_info;
import com.mm.android.avnetsdk.protocolstack.MediaRequest;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

import java.io.File;

/**
 * Live view of one channel of a logged-in device, or of its multi-view picture (channel -1).
 * The device's 0xBC packets for the channel come through COperateData to onData and go to the
 * player, or to the data listener when there is no view.
 */
public class CRealPlay implements AV_HANDLE, IPlayListener {
	// MediaRequest's binary form (protocol < 6) holds 16 channel flags and 16 stream types.
	private static final int MAX_FLAG_CHANNELS = 16;

	private final CDevice m_device;
	private final int m_nChannelID;
	/**
	 * The caller's input, kept from start onward; other instances on the same device read its
	 * nSubType, previewNo and previewType when they build a binary request.
	 */
	private AV_IN_RealPlay m_param = null;
	/**
	 * Stays null when no view was given and again after closePlayer; it is only read or swapped
	 * while holding m_playLock.
	 */
	private IPlayHandle m_hPlayHandle = null;
	/**
	 * -1 means no sub connection is open, which is always the case below protocol 6.
	 */
	private int m_nConnectID = -1;
	/**
	 * Volatile so that onData and onDisconnect see start and stop without taking a lock.
	 */
	private volatile boolean m_bPlaying = false;
	/**
	 * Latches the first no-permission report and is never reset, so later refusals stay silent.
	 */
	private volatile boolean m_bNoRight = false;
	private final Object m_playLock = new Object();

	public CRealPlay(CDevice device, int nChannelID) {
		m_device = device;
		m_nChannelID = nChannelID;
	}

	public int getChannelID() {
		return m_nChannelID;
	}

	/**
	 * On failure the last error is set and every step already done is undone. Channel -1 is
	 * accepted for the multi-view picture, so a device with 4 channels accepts -1 to 3.
	 */
	public boolean startRealPlay(AV_IN_RealPlay in, AV_OUT_RealPlay out) {
		if (m_device == null || m_device.isDisConnect() || m_device.getDevInfo() == null
				|| m_device.getOperateData() == null) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		Afk_dvrdevice_info info = m_device.getDevInfo();
		if (in == null || m_nChannelID < -1 || m_nChannelID >= info.channelcount) {
			CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
			return false;
		}
		m_param = in;

		if (info.protocol_version >= 6) {
			// 6.0 devices send each stream on its own connection, opened after a session
			Afk_connect_param_t param = new Afk_connect_param_t();
			param.nConnType = 0x00;
			param.nInterfaceType = 0x01;
			param.nChannel = m_nChannelID;
			if (!CManager.instance().getConfigMdl().SetupSession(m_device, m_nChannelID, param)) {
				CManager.instance().setLastError(AVNetSDK.AV_GetSession_Error);
				return false;
			}
			// The sub connection uses param.nConnectID as SetupSession left it, and the text
			// MediaRequest later sends the same id.
			if (!CManager.instance().getDeviceMdl().createOneSubConnect(m_device, param, param.nConnectID, true, null)) {
				CManager.instance().setLastError(AVNetSDK.AV_Connect_Error);
				return false;
			}
			m_nConnectID = param.nConnectID;
		}

		if (in.playView != null) {
			// The player is opened before the request so that no early packet is lost; from here
			// on, every failure also releases the sub connection.
			IPlayHandle handle = AVPlaySDK.openStream(null, 500, 0, true, null);
			if (handle == null) {
				CManager.instance().setLastError(AVNetSDK.AV_Init_Error);
				releaseConnection();
				return false;
			}
			if (!AVPlaySDK.play(handle, in.playView, this)) {
				AVPlaySDK.closeStream(handle);
				CManager.instance().setLastError(AVNetSDK.AV_Init_Error);
				releaseConnection();
				return false;
			}
			// The handle is published only after play succeeds, so onData never feeds a player
			// that failed to start.
			synchronized (m_playLock) {
				m_hPlayHandle = handle;
			}
		}

		// registered before the request, so the first packets find it
		m_bPlaying = true;
		m_device.getOperateData().addRealplay(this);
		if (!sendMediaRequest(true)) {
			// A failed send undoes everything in reverse order: the flag, the registration, the
			// player and then the connection.
			m_bPlaying = false;
			unregister();
			closePlayer();
			releaseConnection();
			CManager.instance().setLastError(AVNetSDK.AV_Network_Error);
			return false;
		}
		return true;
	}

	/**
	 * unregister must come before the request, because the binary request lists whatever is still
	 * registered. A disconnected device gets no request, but its connection and player are still
	 * released.
	 */
	public boolean stopRealPlay() {
		// A second stop, or a stop after a failed start, returns false with AV_Invalid_Handle.
		if (!m_bPlaying) {
			CManager.instance().setLastError(AVNetSDK.AV_Invalid_Handle);
			return false;
		}
		m_bPlaying = false;
		unregister();
		if (!m_device.isDisConnect()) {
			sendMediaRequest(false);
		}
		releaseConnection();
		closePlayer();
		return true;
	}

	/**
	 * Tells the device what to send. 6.0 devices take one text request per stream; older ones
	 * take the whole set of open channels of the device (flags and stream types) in one binary
	 * request, so a stop is the set without this channel.
	 */
	private boolean sendMediaRequest(boolean bStart) {
		Afk_dvrdevice_info info = m_device.getDevInfo();
		COperateData operateData = m_device.getOperateData();
		if (info == null || operateData == null) {
			return false;
		}
		MediaRequest request;
		if (info.protocol_version >= 6) {
			// Only the multi-view picture (channel -1) sends previewNo; a plain channel always
			// sends -1 there.
			request = new MediaRequest(2, m_nChannelID, bStart ? 1 : 0, m_nConnectID, m_param.nSubType,
					m_nChannelID == -1 ? m_param.previewNo : -1, m_param.previewType);
		} else {
			byte[] channels = new byte[MAX_FLAG_CHANNELS];
			byte[] mediaTypes = new byte[MAX_FLAG_CHANNELS];
			// Only the first 16 channels fit, so a device with 32 channels loops 16 times.
			// Unopened channels keep flag 0 and stream type 0.
			for (int i = 0; i < Math.min(MAX_FLAG_CHANNELS, info.channelcount); i++) {
				CRealPlay play = operateData.getRealplay(i);
				if (play != null) {
					channels[i] = 1;
					mediaTypes[i] = (byte) play.m_param.nSubType;
				}
			}
			// The preview is not part of the flag arrays; its number and type are sent alongside
			// them, or -1 for both when no preview is open.
			CRealPlay preview = operateData.getRealplay(-1);
			int previewNo = preview != null ? preview.m_param.previewNo : -1;
			int previewType = preview != null ? preview.m_param.previewType : -1;
			request = new MediaRequest(0, channels, mediaTypes, previewNo, previewType);
		}
		// The result is true when pushOperate returns 0; no reply is awaited.
		COperate op = new COperate();
		op.setSendPDU(request);
		return m_device.pushOperate(op) == 0;
	}

	private void unregister() {
		COperateData operateData = m_device.getOperateData();
		// The entry is removed only when the registry holds this instance, so another instance
		// registered for the same channel is left in place.
		if (operateData != null && operateData.getRealplay(m_nChannelID) == this) {
			operateData.removeRealplay(this);
		}
	}

	private void releaseConnection() {
		if (m_nConnectID != -1) {
			m_device.removeSubTcpSocket(m_nConnectID);
			// Resetting to -1 makes a second call do nothing.
			m_nConnectID = -1;
		}
	}

	private void closePlayer() {
		IPlayHandle handle;
		// The handle is taken out under the lock and shut down outside it, so onData sees either
		// the live handle or null, never a closed one. Recording stops first, then playback, then
		// the stream.
		synchronized (m_playLock) {
			handle = m_hPlayHandle;
			m_hPlayHandle = null;
		}
		if (handle != null) {
			AVPlaySDK.stopRecord(handle);
			AVPlaySDK.stop(handle);
			AVPlaySDK.closeStream(handle);
		}
	}

	/**
	 * A whole 0xBC packet; the stream starts after its 32-byte header.
	 */
	public int onData(byte[] packet, int nLen) {
		// A packet no longer than the header carries no stream and is dropped. For example, a
		// 40-byte packet gives the player 8 bytes starting at offset 32.
		if (!m_bPlaying || nLen <= ProtocolDefine.HEADER_LEN) {
			return 0;
		}
		synchronized (m_playLock) {
			if (m_hPlayHandle != null) {
				// a full player drops live data rather than holding up the connection
				AVPlaySDK.inputData(m_hPlayHandle, packet, ProtocolDefine.HEADER_LEN, nLen - ProtocolDefine.HEADER_LEN);
				return 0;
			}
		}
		// The listener gets the whole packet, header included, and its return value is passed back
		// to the caller.
		if (m_param.dataListener != null) {
			return m_param.dataListener.onData(this, packet, 0, nLen, null, null);
		}
		return 0;
	}

	// The device refuses this channel to the user: the view will get nothing, so say so once.
	public void onHasNoRight() {
		if (m_bNoRight) {
			return;
		}
		m_bNoRight = true;
		CManager.instance().setLastError(AVNetSDK.AV_NO_PERMISSION);
		if (m_param != null && m_param.netWorkListener != null) {
			m_param.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}

	public void onDisconnect(int nReason) {
		// This reports only while playing, so a stopped view hears nothing; nReason is not passed
		// on.
		if (m_bPlaying && m_param != null && m_param.netWorkListener != null) {
			m_param.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}

	private IPlayHandle handle() {
		synchronized (m_playLock) {
			return m_hPlayHandle;
		}
	}

	private static void makeParentDirs(String path) {
		File parent = new File(path).getParentFile();
		// A bare file name has no parent and is left as it is; the result of mkdirs is not
		// checked.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * Each player helper below returns false or does nothing when no view was opened.
	 */
	public boolean openAudio() {
		IPlayHandle h = handle();
		return h != null && AVPlaySDK.openAudio(h);
	}

	public boolean closeAudio() {
		IPlayHandle h = handle();
		return h != null && AVPlaySDK.closeAudio(h);
	}

	public boolean snapPicture(String path, int nType) {
		IPlayHandle h = handle();
		if (h == null || path == null) {
			return false;
		}
		makeParentDirs(path);
		// nType is passed straight to the player.
		return AVPlaySDK.snapPicture(h, path, nType);
	}

	public boolean startRecord(AV_IN_StartRecord in, AV_OUT_StartRecord out) {
		IPlayHandle h = handle();
		if (h == null || in == null || in.filePath == null) {
			return false;
		}
		makeParentDirs(in.filePath);
		// out is never filled.
		return AVPlaySDK.startRecord(h, in.filePath);
	}

	public boolean stopRecord() {
		IPlayHandle h = handle();
		if (h == null) {
			return false;
		}
		// The result is true whenever a player exists, whatever stopRecord does.
		AVPlaySDK.stopRecord(h);
		return true;
	}

	public void enableImageScale(boolean bEnable) {
		IPlayHandle h = handle();
		if (h != null) {
			AVPlaySDK.EnableImageScale(h, bEnable);
		}
	}

	public void enableRender(boolean bEnable) {
		IPlayHandle h = handle();
		if (h != null) {
			AVPlaySDK.enableRender(h, bEnable);
		}
	}

	// Electronic PTZ is the player's zoom and pan of the picture; the play SDK has it on AVPlayer.
	private AVPlayer player() {
		IPlayHandle h = handle();
		// Returns null for any other kind of IPlayHandle, which turns the zoom and pan calls below
		// into no-ops.
		return h instanceof AVPlayer ? (AVPlayer) h : null;
	}

	public void setIdentity() {
		AVPlayer p = player();
		if (p != null) {
			p.setIdentity();
		}
	}

	public void translate(float x, float y) {
		AVPlayer p = player();
		if (p != null) {
			p.translate(x, y);
		}
	}

	public void scale(float fScale) {
		AVPlayer p = player();
		if (p != null) {
			p.scale(fScale);
		}
	}

	public void startEPTZ() {
		AVPlayer p = player();
		if (p != null) {
			p.startEPTZ();
		}
	}

	public void stopEPTZ() {
		AVPlayer p = player();
		if (p != null) {
			p.stopEPTZ();
		}
	}

	/**
	 * Each player callback returns 0 whatever the listener does, and does nothing when no listener
	 * was given.
	 */
	@Override
	public int onLostFrame(IPlayHandle h) {
		if (m_param != null && m_param.playerEventListener != null) {
			m_param.playerEventListener.onFrameLost(this);
		}
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle h) {
		if (m_param != null && m_param.playerEventListener != null) {
			m_param.playerEventListener.onNotSupportedEncode(this);
		}
		return 0;
	}

	// A live stream has no position worth reporting.
	@Override
	public int onPlayPosition(IPlayHandle h, int nStart, int nEnd, int nCur) {
		return 0;
	}

	@Override
	public int onPlayStatus(PlayEvent event) {
		if (m_param != null && m_param.playerEventListener != null) {
			m_param.playerEventListener.onPlayEvent(this, event);
		}
		return 0;
	}

	@Override
	public int onSolutionChanged(IPlayHandle h, int nWidth, int nHeight) {
		if (m_param != null && m_param.playerEventListener != null) {
			m_param.playerEventListener.onResolutionChange(this, nWidth, nHeight);
		}
		return 0;
	}
}
