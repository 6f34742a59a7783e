/*
 * Routes each packet received from a device either to the pending request operation waiting for
 * that reply or to a registered media object. Callers register pending operations with addOperate
 * and channel objects (real-time play, playback, capture) or the single talk and GPS objects with
 * the add and set methods. processPacket then reads the first byte of the packet, picks an OpType
 * or a media target, and passes on a private copy of the packet. A matched operation is removed
 * from its map, so each registration answers one reply. onDisConnect tells registered real-time,
 * playback and talk objects that the link is down.
 */
package com.mm.android.avnetsdk.module.device;

import android.util.Log;

import com.mm.android.avnetsdk.module.alarmSubscibe.CGpsSubscibe;
import com.mm.android.avnetsdk.module.capturePicture.CCapture;
import com.mm.android.avnetsdk.module.playback.CPlayBack;
import com.mm.android.avnetsdk.module.realplay.CRealPlay;
import com.mm.android.avnetsdk.module.talk.CTalk;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.CSequenceOperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.IAV_NotifyProcess;
import com.mm.android.avnetsdk.protocolstack.ProtocolDefine;
import com.mm.android.avnetsdk.protocolstack.SysInfoRequest;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class COperateData {
	
	/**
	 * Pending request operations keyed by OpType; a second pending operation of the same type
	 * replaces the first.
	 */
	private Map m_mapCmdOp = new HashMap();
	/**
	 * Pending sequence operations keyed by sequence ID, matched against the ID parsed from F4, F5
	 * and F6 replies.
	 */
	private Map m_mapSequenceOp = new HashMap();
	/**
	 * Real-time play objects keyed by channel ID; processPacket looks up -1 when the packet's
	 * channel equals the device channel count.
	 */
	private Map m_mapRealPlay = new HashMap();
	/**
	 * Playback objects keyed by channel ID; the 0xbb branch looks them up by channel minus one.
	 */
	private Map m_mapPlayBack = new HashMap();
	private Map m_mapCapture = new HashMap();
    private CTalk m_talk = null;
    private CGpsSubscibe m_gps = null;
    /**
     * Receives call-state notifications parsed from F5 and F6 JSON replies.
     */
    private IAV_NotifyProcess m_NotifyProcess = null;
    /**
     * processPacket reads protocol_version and channelcount from this device in the 0xbb and 0xbc
     * branches, so it must be set before such packets arrive.
     */
    private CDevice m_device = null;
	
	public COperateData() {
	}
	
	/*
	 * 设置设备对象
	 * */
	public void setDevice(CDevice device){
		m_device = device;
	}
	
	/*
	 * 设置设备对象及异步通知监听
	 * */
	public void setNotifyListener(CDevice device, IAV_NotifyProcess callBack){
		m_device = device;
		m_NotifyProcess = callBack;
	}
	
	public void setGps(CGpsSubscibe gps) {
		this.m_gps = gps;
	}
		
	
	public void setTalk(CTalk talk) {
		m_talk = talk;
	}
	
	/**
	 * 设备断开时，通知监视、回放和对讲对象
	 * */
	public void onDisConnect() {
		
		// Each map is iterated under its own lock, so adds and removes from other threads wait;
		// entries stay registered afterwards.
		if (m_mapRealPlay != null) {
			synchronized (m_mapRealPlay) {
				Iterator ite = m_mapRealPlay.keySet().iterator();
				while (ite.hasNext()) {
					CRealPlay play = (CRealPlay)(m_mapRealPlay.get(ite.next()));
					play.onDisconnect(0);
				}
			}
		}
		
		if (m_mapPlayBack != null) {
			synchronized (m_mapPlayBack) {
				Iterator ite = m_mapPlayBack.keySet().iterator();
				while (ite.hasNext()) {
					CPlayBack play = (CPlayBack)(m_mapPlayBack.get(ite.next()));
					play.onDisConnect();
				}
			}
		}
		
		if (m_talk != null) {
			synchronized (m_talk) {
				m_talk.onDisConnect();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addOperate(COperate op) {
		// NULL-typed operations are not stored and never answered.
		OpType type = op.getOpType();
		switch(type) {
			case F4_F5_F6_SEQUENCE:
				synchronized (m_mapSequenceOp) {
					int id = ((CSequenceOperate) op).getSequenceID();
					m_mapSequenceOp.put(id, op);
				}
				break;
			case NULL:
				break;
			default:
				synchronized (m_mapCmdOp) {
					m_mapCmdOp.put(op.getOpType(), op);
				}
				break;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addRealplay(CRealPlay play) {
		if (m_mapRealPlay != null) {
			synchronized (m_mapRealPlay) {
				// A second play object on the same channel replaces the earlier one.
				m_mapRealPlay.put(play.getChannelID(), play);
			}
		}
	}
	
	public void removeRealplay(CRealPlay play) {
		if(m_mapRealPlay != null){
			synchronized (m_mapRealPlay) {
				m_mapRealPlay.remove(play.getChannelID());
			}
		}
	}
	
	public CRealPlay getRealplay(int channelID) {
		// Reads without taking the map lock, unlike add and remove.
		return (CRealPlay) m_mapRealPlay.get(channelID);
	}
	
	@SuppressWarnings("unchecked")
	public void addPlayback(CPlayBack playback) {
		if (m_mapPlayBack != null) {
			synchronized (m_mapPlayBack) {
				m_mapPlayBack.put(playback.getChannelID(), playback);
			}
		}
	}
	
	public void removePlayback(CPlayBack playback) {
		if(m_mapPlayBack != null){
			synchronized (m_mapPlayBack) {
				m_mapPlayBack.remove(playback.getChannelID());
			}
		}
	}
	
	public CPlayBack getPlayback(int channelID) {
		return (CPlayBack) m_mapPlayBack.get(channelID);
	}
	
	public void addCapture(CCapture capture) {
		if (m_mapCapture != null) {
			synchronized (m_mapCapture) {
				m_mapCapture.put(capture.getChannelId(),capture);
			}
		}		
	}
	
	public void removeCapture(CCapture capture) {
		if(m_mapCapture != null){
			synchronized (m_mapCapture) {
				m_mapCapture.remove(capture.getChannelId());
			}
		}
	}
	
	public CCapture getCapture(int channelid) {
		return (CCapture) m_mapCapture.get(channelid);
	}
		
	public void removeTalk() {
		m_talk = null;		
	}
	
	public void processPacket(byte[] recvBuf, int offset, int length, int channelNum) {
		// Rejects bad bounds without computing offset+length, which could overflow; e.g. buffer
		// 100, offset 90, length 20 fails because 90 > 80.
		if (recvBuf == null || offset < 0 || length <= 0 || offset > recvBuf.length - length) {
			return;
		}
		// Handlers get a copy that starts at index 0, so packetBuf indices equal recvBuf indices
		// minus offset.
		byte[] packetBuf = new byte[length];
		System.arraycopy(recvBuf, offset, packetBuf, 0, length);
		COperate operate = null;
		// Case labels compare signed bytes, which is why the constants are cast to byte.
		byte cmd = recvBuf[offset];
		OpType match = OpType.NULL;
		switch (cmd) {
			case (byte) 0xb0: {
				match = OpType.REQ_LOGIN;
			}
			break;
			case (byte) ProtocolDefine.ACK_MEDIA_ABILITY: {
				match = OpType.REQ_MEDIA_ABILITY;
			}
			break;
			case (byte) ProtocolDefine.ACK_CONFIG_SET: {
				match = OpType.REQ_CFG_SET;
			}
			break;
			case (byte) ProtocolDefine.ACK_CONFIG_GET: {
				match = OpType.REQ_CFG_GET_ENCODE;
			}
			break;
			case (byte) ProtocolDefine.ACK_SYSINFO: {
				// The subtype is at byte 8; packets of 8 bytes or less leave match as NULL.
				if (length <= 8) {
					break;
				}
				offset = offset + 8;
				int type = recvBuf[offset];
				switch (type) {
				case SysInfoRequest.TYPE_DEVICE_ID:{
					match = OpType.REQ_SI_DEVICE_ID;
				}break;
				case SysInfoRequest.TYPE_DEVICE_ATTR:{
					match = OpType.REQ_SI_DEVICE_ATTR;
				}break;
				case SysInfoRequest.TYPE_VIDEO_PROPERTY:{
					match = OpType.REQ_SI_VIDEO_PROPERTY;
				}break;
				case SysInfoRequest.TYPE_DEVICE_DISK:{
					match = OpType.REQ_SI_DEVICE_DISK;
				}break;
				case SysInfoRequest.TYPE_DEVICE_VERSION:{
					match = OpType.REQ_SI_DEVICE_VERSION;
				}break;
				case SysInfoRequest.TYPE_FRONT_CAPTURE:{
					match = OpType.REQ_SI_FRONT_CAPTURE;
				}break;
				case SysInfoRequest.TYPE_DEVICE_FUN_LIST:{
					match = OpType.REQ_SI_DEVICE_FUN_LIST;
				}break;
				case SysInfoRequest.TYPE_DEVICE_PICTURE:{
					match = OpType.REQ_SI_DEVICE_PICTURE;
				}break;
				case SysInfoRequest.TYPE_AUDIO_TALK_FORMAT:{
					match = OpType.REQ_SI_AUDIO_TALK_FORMAT;
				}break;
				// Unknown subtypes, including 0, leave match NULL, so no operation is completed.
				case 0x0000:
				default:{}
				}
			}break;
			case (byte) 0xb6: {
				match = OpType.REQ_SEARCH_RECORD;
			}
			break;
			case (byte) 0xc0: {
				match = OpType.REQ_AUDIO_TALK;
			}
			break;
			case (byte) ProtocolDefine.ACK_CHANNEL_NAME:{
				match = OpType.REQ_CFG_GET_CHANNEL_NAME;
			}
			break;
			case (byte)0xb5:{
				if (length <= 8) {
					break;
				}
				// Packets longer than the header carry the auth list (type 1) or user account
				// (type 9); shorter ones answer a password change only for type 10.
				if(length > ProtocolDefine.HEADER_LEN){
					byte type = recvBuf[offset+8];
					switch(type){
					case 1:{
						Log.d("permission", "get AuthList data");
						match = OpType.REQ_UA_AUTH_LIST;
					}break;
					case 9:{
						Log.d("permission", "get UserAccount data");
						match = OpType.REQ_UA_USER_ACCOUNT;
					}break;
					
					case 10:
					default:
					}						
				}else{
					byte type = recvBuf[offset+8];
					switch(type){
					case 10:{
						match = OpType.REQ_UA_USER_MODIFYPW;
					}break;
					default:
					}
				}
			}break;
			case (byte) 0xe3:{
				match = OpType.REQ_ALARM_SEARCH;
			}break;			
			case (byte) ProtocolDefine.CMD_F4:{
				match = OpType.F4_F5_F6_SEQUENCE;
			}break;
			case (byte) ProtocolDefine.CMD_F5:{
				match = OpType.F4_F5_F6_SEQUENCE;
			}break;
			case (byte) ProtocolDefine.CMD_F6:{
				match = OpType.F4_F5_F6_SEQUENCE;
			}break;
			case 0x69:{
				// Handled only when byte 8 is 2 and byte 16 is zero; the payload after the header
				// goes to the GPS object and no operation is matched.
				if (m_gps != null && length > 8) {
					if (recvBuf[offset+8] == 0x02) {
						if (length > ProtocolDefine.HEADER_LEN && recvBuf[offset+16] == 0) {
							m_gps.onData(packetBuf, ProtocolDefine.HEADER_LEN, length-ProtocolDefine.HEADER_LEN);
						}
					}
				}
			}break;
			case 0x1D:{
				//语音对讲新的对讲数据包头为32个字节，数据从32字节后面开始，总长度为length中的长度
				if (m_talk != null && length >= ProtocolDefine.HEADER_LEN) {
					m_talk.onData(packetBuf, ProtocolDefine.HEADER_LEN, length-ProtocolDefine.HEADER_LEN);
				}
			}break;
			case (byte)0xbb:{
				/*协议V6版使用传入的通道号，否则取包中的通道号字段 */
				if (length < 15 + 4) {
					break;
				}
				int channel;
				if(m_device.getDevInfo().protocol_version >= 6){
					// For protocol 6 the lookup key ends up equal to channelNum, e.g. channelNum 2
					// gives channel 3 and key 2; older packets use byte 8 minus one.
					channel = channelNum + 1;
				}else{
					channel = recvBuf[offset+8] & 0xff;
				}
				CPlayBack play;
				synchronized (m_mapPlayBack) {
					play = (CPlayBack) m_mapPlayBack.get(channel-1);
				}
				if (play != null) {
					ByteBuffer buffer = ByteBuffer.wrap(packetBuf, 0, length);
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					
					// Little-endian ints at byte 4 and byte 15; method 0 or err 18 is passed to
					// the playback object as an event rather than as data.
					int method = buffer.getInt(4);
					int err = buffer.getInt(15);
					//method为0或err为18时调用onEvent消息，否则交给回放对象处理数据
					if(method == 0 || err == 18){
						play.OnEvent(0, null);
					}else{
						play.onData(packetBuf, length);
					}
										
				}
			}break;
			case (byte)0xbc:{
				// Byte 24 is read below, so shorter packets are dropped.
				if (length <= 24) {
					break;
				}
				// Byte 2 is the high byte and byte 8 the low byte, e.g. 0x01 and 0x03 give channel
				// 259.
				int channel = ((recvBuf[offset+2] & 0xFF) << 8)
				+ (recvBuf[offset+8] & 0xFF);
				if(recvBuf[offset+24] == 0x0A){
					CCapture capture;
					synchronized (m_mapCapture) {
						capture = (CCapture) m_mapCapture.get(channel);
					}
					if (capture != null) {
						capture.onData(packetBuf, length);
					}	
					//抓图数据，不交给实时监视对象
					break;
				}

				/*协议V6版使用传入的通道号 */
				if(m_device.getDevInfo().protocol_version >= 6){
					// Capture matching above has already used the packet's own channel value.
					channel = channelNum;
				}
				
				// With 4 channels, channel 4 looks up the play object registered under -1.
				if(channel == m_device.getDevInfo().channelcount){
					channel = -1;				
				}
		
				CRealPlay play;
				synchronized (m_mapRealPlay) {
					play = (CRealPlay) m_mapRealPlay.get(channel);
				}
				if (play != null) {
					// Byte 16 equal to 1 reports missing permission instead of delivering data.
					if(recvBuf[offset + 16] == 0x01){
						play.onHasNoRight();				
					}else{
						play.onData(packetBuf, length);						
					}
				}	
			}
			break;
		default:
		}
		// If no sequence ID can be parsed it stays 0, and any pending operation registered with ID
		// 0 is taken.
		if (match == OpType.F4_F5_F6_SEQUENCE) {
			int sequenceID = 0;
			if (cmd == (byte) ProtocolDefine.CMD_F5 || cmd == (byte) ProtocolDefine.CMD_F6) {
				/*回复消息包头中的sequenceID */
				ByteBuffer bf = ByteBuffer.wrap(packetBuf, 0, length);
				bf.order(ByteOrder.LITTLE_ENDIAN);
				// The ID is the little-endian int at byte 8, read only when at least 12 bytes
				// exist.
				if (bf.limit() >= 12) {
					sequenceID = bf.getInt(8);
				}
				/* 解析JSON数据，区分通知消息 */
				if (length >= ProtocolDefine.HEADER_LEN) {
					try {
						String jsonString = new String(packetBuf, ProtocolDefine.HEADER_LEN, length - ProtocolDefine.HEADER_LEN, "utf-8");
						Log.d("F6 Response:", jsonString);
						JSONObject result = new JSONObject(jsonString);
						// A "method" key marks a notification; only client.notifyCallState is
						// forwarded, passing params.state.State with the talk object and device,
						// and the sequence lookup below still runs.
						if (result.has("method")){
							LogHelper.d("door", "VTO挂断通知：" + jsonString, null);
							String method = result.getString("method");
							if (method != null && method.equals("client.notifyCallState")) {
								//对方挂断的通知类型
								JSONObject body = result.getJSONObject("params");
								JSONObject state = body.getJSONObject("state");
								String callState = state.getString("State");
								if(m_NotifyProcess!=null){
									m_NotifyProcess.onNotify(m_talk, callState, m_device);
								}
							}
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else if (cmd == (byte) ProtocolDefine.CMD_F4) {
				if (length >= ProtocolDefine.HEADER_LEN) {
					try {
						// The first text line is split on colons and the second piece is parsed,
						// e.g. "X:17" gives 17; a parse failure leaves 0.
						String responseStr = new String(recvBuf, offset+ProtocolDefine.HEADER_LEN, length-ProtocolDefine.HEADER_LEN, "utf-8");
						String[] response = responseStr.split("\r\n");
						String[] sequence = response[0].split(":");
						if (sequence.length > 1) {
							sequenceID = Integer.parseInt(sequence[1]);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// Get and remove happen under one lock, so a duplicate reply finds nothing and the
			// operation is processed once.
			synchronized (m_mapSequenceOp) {
				if (m_mapSequenceOp.containsKey(sequenceID)) {
					operate = (COperate) m_mapSequenceOp.get(sequenceID);
					m_mapSequenceOp.remove(sequenceID);
				}
			}
		} else {
			// Unmatched commands keep OpType.NULL, which addOperate never stores, so no operation
			// is found.
			synchronized (m_mapCmdOp) {
				if (m_mapCmdOp.containsKey(match)) {
					operate = (COperate) m_mapCmdOp.get(match);
					m_mapCmdOp.remove(match);
				}
			}
		}
		if (operate != null) {
			// The operation gets the whole copied packet, header included, and runs process on the
			// calling thread after the locks are released.
			operate.setRecvBuf(packetBuf, length);
			operate.process();
		}
	}
}
