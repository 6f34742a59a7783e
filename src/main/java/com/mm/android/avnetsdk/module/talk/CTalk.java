/*
 * Runs a two-way voice talk with a device. startTalk asks the device to start talking, using
 * queued requests on the main connection for protocol versions below 6 and a session
 * sub-connection with a sequenced request for newer ones. It then opens the local recorder,
 * registers this object with the device's operate data and, unless the caller supplied a data
 * listener, opens a player stream. Captured voice comes back through onVoiceData and goes to the
 * device. Audio from the device arrives through onData and goes to the listener or the player.
 * stopTalk undoes these steps once, guarded by m_playerState.
 */
package com.mm.android.avnetsdk.module.talk;

import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.avnetsdk.AVNetSDK;
import com.mm.android.avnetsdk.CManager;
import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.module.playback.PlayerState;
import com.mm.android.avnetsdk.operate.COperate;
import com.mm.android.avnetsdk.operate.OpType;
import com.mm.android.avnetsdk.param.AV_HANDLE;
import com.mm.android.avnetsdk.param.AV_IN_Talk;
import com.mm.android.avnetsdk.param.AV_OUT_Talk;
import com.mm.android.avnetsdk.param.Afk_connect_param_t;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkDataSend;
import com.mm.android.avnetsdk.protocolstack.AudioTalkF4Request;
import com.mm.android.avnetsdk.protocolstack.AudioTalkRequest;
import com.mm.android.avnetsdk.protocolstack.AudioTalkResponse;
import com.mm.android.avnetsdk.protocolstack.SessionResponse;
import com.mm.android.avnetsdk.utilty.SequenceHelper;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.PlayEvent;

public class CTalk implements IPlayListener, IVoiceIntercomListener,AV_HANDLE{
	
	private CDevice                 m_device       = null;
	private AV_IN_Talk              m_inParam      = null;
	private IPlayHandle             m_hPlayHandle  = null;  
	/**
	 * Stays Stop until startTalk has finished every step; onData drops audio and stopTalk does
	 * nothing while it is Stop.
	 */
	private PlayerState             m_playerState  = PlayerState.Stop;
	/**
	 * Stays -1 until a protocol-6 sub-connection is created; onVoiceData and stopTalk route to
	 * this ID on that path.
	 */
	private int                     m_nConnectID = -1;
	
	
	 public  CTalk(CDevice dev)
	 {
		 m_device =dev;
	 } 
	
	
	/**
	 * Maps the sample rate exactly: 16000 gives SAMPLE_PERSEC_16000, while any unlisted rate, for
	 * example 44100, falls back to SAMPLE_PERSEC_8000.
	 */
	private AVPlaySDK.SAMPLE_PERSEC	getSamplePerSecondEnum(int nSamplesPerSecond){
		return nSamplesPerSecond == 8000 ? AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000 : (
				nSamplesPerSecond == 16000 ? AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_16000 : (
						nSamplesPerSecond == 48000 ? AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_48000: AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000));
	
	}
	
	/**
	 * Codes 0 and 1 and every unlisted code map to PCM16, 2 to G711A and 4 to G711U; for example,
	 * code 3 gives PCM16.
	 */
	private AVPlaySDK.AUDIO_ENC_TYPE getEncodeType(int encodeType){

		AVPlaySDK.AUDIO_ENC_TYPE audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16; 
		switch(encodeType){
		case 0:
			audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		case 1:
			audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		case 2:
			audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711A;
			break;
		case 4:
			audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_G711U;
			break;
		default:
			audioEncodeType = AVPlaySDK.AUDIO_ENC_TYPE.AET_PCM16;
			break;
		}
		
		return audioEncodeType;
		
	}
	
/**
 * Only 8 gives BIT_PERSAMPLE_8; 16 and any other value, for example 24, give BIT_PERSAMPLE_16.
 */
private AVPlaySDK.BIT_PERSAMPLE getBitPerSampleEnum(int bitPerSample){
		
		AVPlaySDK.BIT_PERSAMPLE enumBitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8;
		switch(bitPerSample){
		case 8:
			enumBitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8;
			break;
		case 16:
			enumBitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		default:
			enumBitPerSample = AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16;
			break;
		}
		return enumBitPerSample;
	}

	@Override
	public int onLostFrame(IPlayHandle playHandle) {
		return 0;
	}

	@Override
	public int onNotSupportStream(IPlayHandle playHandle) {
		return 0;
	}

	@Override
	public int onPlayPosition(IPlayHandle playHandle, int position,
			int cacheTime, int speed) {
		
		return 0;
	}


	/**
	 * Only events flagged NotSupportAudioFormat reach the caller's player listener; all other play
	 * events are ignored.
	 */
	@Override
	public int onPlayStatus(PlayEvent event) {
		if(event.NotSupportAudioFormat && m_inParam != null && m_inParam.playerEventListener != null ){
			m_inParam.playerEventListener.onPlayEvent(this, event);
			
		}
		return 0;
	}


	@Override
	public int onSolutionChanged(IPlayHandle playHandle, int newWidth,
			int newHeight) {
		return 0;
	}

	
	/**
	 * Reports the loss of the connection to the caller's network listener with status false.
	 */
	public void onDisConnect(){
		if(m_inParam != null && m_inParam.netWorkListener != null){
			m_inParam.netWorkListener.onConnectStatus(this, false, m_device, null);
		}
	}


	/**
	 * Called by the recorder that startTalk opens, with each block of captured voice. The block is
	 * wrapped as channel 0 data and queued without waiting for a reply. m_inParam must already be
	 * set, because its encode type is read here.
	 */
	@Override
	public void onVoiceData(byte[] audioData, int offset,int dataLength) {
		
		int nVersion =  m_device.getDevInfo().protocol_version;
		AudioTalkDataSend pduAudioTalkDataSend = new AudioTalkDataSend();
		pduAudioTalkDataSend.m_audioBuf 	= audioData;
		pduAudioTalkDataSend.m_nBufLen		= dataLength;
		pduAudioTalkDataSend.m_nBufOffset  	= offset;
		pduAudioTalkDataSend.m_nChannel     = 0;
		pduAudioTalkDataSend.m_nEncodeType = m_inParam.nEncodeType;
		COperate operate = new COperate();
		operate.setSendPDU(pduAudioTalkDataSend);
	
	

		// Uses the same version threshold as startTalk, so data goes to the connection on which
		// the talk was started.
		if( nVersion < 0x0006)
		{
			if (null!=m_device)
			{
				m_device.pushOperate(operate);
			}
			
		}
		else
		{
			if (null!=m_device)
			{
				m_device.pushSubOperate(operate, m_nConnectID);
			}
		}
		
	
		
	}


	/**
	 * Receives the device's talk audio. Audio is dropped while the state is Stop. A caller's
	 * dataListener takes precedence; otherwise the data feeds the player stream opened in
	 * startTalk.
	 */
	public int onData(byte[] data, int offset, int length) {
		synchronized(m_playerState){
			
			if(m_playerState != PlayerState.Stop){
				if(m_inParam.dataListener != null)
				{
					m_inParam.dataListener.onData(this, data, offset, length,null, m_inParam.pUserParam);
				}
				else
				{
				 AVPlaySDK.inputData(m_hPlayHandle, data, offset, length);
				}
			}
		}
		
		return 0;
	}
	
	
	/**
	 * The state becomes Playing only after the device request, the recorder, the registration and
	 * the optional player have all succeeded; any earlier failure returns false.
	 */
	public boolean startTalk(AV_IN_Talk inParam, AV_OUT_Talk outParam) {
		
		m_inParam = inParam;
		
		int nVersion = m_device.getDevInfo().protocol_version;
		
		// Older devices take two steps: a start request whose reply must report success within
		// nWaitTime, then a data request that is only queued.
		if(nVersion < 0x0006)
		{
			//发送开始语音命令  队列方式
			AudioTalkRequest audioTalkRequest = new AudioTalkRequest();
			audioTalkRequest.m_nTransfer = inParam.nTranfer;
			audioTalkRequest.m_nChannelNum = inParam.nChannelNum;
			audioTalkRequest.m_bStart = true;
			audioTalkRequest.m_nEncodeType = inParam.nEncodeType;

			COperate operate = new COperate(OpType.REQ_AUDIO_TALK);
			operate.setSendPDU(audioTalkRequest);
			operate.setRecvPDU(new AudioTalkResponse());

			int ret = m_device.pushOperate(operate, CManager.instance()
					.getNetWorkParam().nWaitTime);
			// A negative result means the queued request failed; otherwise the reply object filled
			// in by the device is checked for success.
			if (ret < 0) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			} else if (ret >= 0) {
				if (!((AudioTalkResponse) operate.getRecvPDU()).m_success) {
					CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
					return false;
				}
			}

			AudioTalkDataRequest audioTalkDataRequest = new AudioTalkDataRequest();
			audioTalkDataRequest.m_bStart = true;
			audioTalkDataRequest.m_nChannelID = inParam.nChannelID;
			audioTalkDataRequest.m_nEncodeType = inParam.nEncodeType;

			COperate opt2 = new COperate();
			opt2.setSendPDU(audioTalkDataRequest);

			ret = m_device.pushOperate(opt2);
			if (ret < 0) {
				CManager.instance().setLastError(AVNetSDK.AV_Illegal_Param);
				return false;
			}

		
			
		}
		else
		{
			
			// Newer devices need a session first: SetupSession fills param, including nConnectID,
			// and a sub-connection is then opened with that ID before the start request is sent on
			// it.
			Afk_connect_param_t param = new Afk_connect_param_t();
			
			param.nConnType = 0;
			param.nInterfaceType = 1;
			
			if (!CManager.instance().getConfigMdl().SetupSession(m_device,inParam.nChannelID,param)) {
				// TODO:设置错误码
				return false;
			}

			if(!CManager.instance().getDeviceMdl().createOneSubConnect(m_device,param,param.nConnectID,true,null)){
				return false;
			}
			m_nConnectID = param.nConnectID;
			
			// A fresh transaction ID ties the device's reply to this request in
			// pushAsSequenceOperate.
			int nNextId = SequenceHelper.getNextID();
			
			AudioTalkF4Request request = new AudioTalkF4Request();
			request.m_bStart = true;
			request.m_nEncodeType = inParam.nEncodeType;
			request.mChannel = inParam.nChannelID;
			request.mConnectID = m_nConnectID;
			request.mTransactionID = nNextId;

			SessionResponse response = new SessionResponse();
			int nwaitTime = CManager.instance().getNetWorkParam().nWaitTime;
		
			int ret = m_device.pushAsSequenceOperate(request, response, nNextId, nwaitTime);
			// Non-zero means the exchange failed. Success also requires FaultCode to be "OK".
			// Either failure closes the sub-connection opened above.
			if (ret != 0) {
				m_device.removeSubTcpSocket(m_nConnectID);
				return false;
			}

			String strReturn = (String) response.mMap.get("FaultCode");

			if (!"OK".equals(strReturn)) {
				m_device.removeSubTcpSocket(m_nConnectID);
				return false;
			}
			
		}
		
	    	
		 
		// The recorder delivers captured audio to this object's onVoiceData, in mono, with the
		// rate, sample width and encoding converted by the helpers above.
		if(!AVPlaySDK.openAudioRecord(this, this.getSamplePerSecondEnum(inParam.nSamplesPerSecond), this.getBitPerSampleEnum(inParam.nBitsPerSample), AVPlaySDK.CHANNEL.CHANNEL_MONO,  this.getEncodeType(inParam.nEncodeType))){
		     // The device's talk is already started: stopTalk, which acts only when not stopped,
		     // ends it and closes the sub-connection.
		     m_playerState = PlayerState.Pause;
		     stopTalk();
		     return false;
		}
		
		// The device's operate data holds this talk until stopTalk removes it.
		m_device.getOperateData().setTalk(this);
		
		
		// A player is opened only when no dataListener was given, because onData otherwise hands
		// the audio to the listener instead.
		if(inParam.dataListener == null) {
        	m_hPlayHandle = AVPlaySDK.openStream(null, 500, 0, true, null);
        	if(m_hPlayHandle == null){
        		// As when the recorder fails, the recorder, the registration and the device's talk
        		// are ended too.
        		m_playerState = PlayerState.Pause;
        		stopTalk();
        		return false;
        	}
        	
        	if(!AVPlaySDK.play(m_hPlayHandle, null, this)){
        		AVPlaySDK.closeStream(m_hPlayHandle);
        		m_hPlayHandle = null;
        		m_playerState = PlayerState.Pause;
        		stopTalk();
        		return false;
        	}
        	
        	AVPlaySDK.openAudio(m_hPlayHandle);
		 }
        
        // Setting Playing last keeps onData from feeding a player that is not yet open.
        synchronized(m_playerState)
        {
        	m_playerState = PlayerState.Playing;
        }	
    
	  return true;
	}

	
	/**
	 * The first block makes a second call return at once; a failed start sets Pause beforehand so
	 * that this cleanup still runs.
	 */
	public void stopTalk() {
		
		synchronized(m_playerState){
			if(PlayerState.Stop == m_playerState) {
				
			
				return;
			}
			
			m_playerState = PlayerState.Stop;
		}
		
		
		
		synchronized(m_playerState){
			AVPlaySDK.closeAudioRecord();
			
			// The player exists only when no dataListener was given, so it is closed only in that
			// case.
			if(m_inParam.dataListener == null){
	        	synchronized(m_playerState){
	        		m_playerState = PlayerState.Stop;
	        		
	        		AVPlaySDK.closeAudio(m_hPlayHandle);
	         		AVPlaySDK.stop(m_hPlayHandle);
	        		AVPlaySDK.closeStream(m_hPlayHandle);
	        	
	        	}
	      }
			
		}
		

		// Stop requests follow the same version split as startTalk, so the device leaves talk mode
		// on the same path it entered.
		int nVersion = m_device.getDevInfo().protocol_version;
		  if(nVersion < 0x0006)
			{
				//停止语音对讲请求包 发送入队方式
				AudioTalkRequest audioTalkRequest =  new AudioTalkRequest();
				audioTalkRequest.m_bStart = false;
				audioTalkRequest.m_nEncodeType = m_inParam.nEncodeType;
				
				COperate operate = new COperate();
				operate.setSendPDU(audioTalkRequest);
    			
				m_device.pushOperate(operate);
				
				AudioTalkDataRequest audioTalkDataRequest =  new AudioTalkDataRequest();
				audioTalkDataRequest.m_bStart = false;
				audioTalkDataRequest.m_nChannelID = m_inParam.nChannelID;
				audioTalkDataRequest.m_nEncodeType = m_inParam.nEncodeType;
				
				COperate opt2 = new COperate();
				opt2.setSendPDU(audioTalkDataRequest);
				
				m_device.pushOperate(opt2);
			}
			else
			{
			
				
				// This stop request waits a fixed 2000 rather than the configured nWaitTime, and
				// its result is ignored. The sub-connection is removed either way.
				int nNextId = SequenceHelper.getNextID();
				
				AudioTalkF4Request request = new AudioTalkF4Request();
				request.m_bStart = false;
				request.m_nEncodeType = m_inParam.nEncodeType;
				request.mChannel = m_inParam.nChannelID;
				request.mConnectID = m_nConnectID;
				request.mTransactionID = nNextId;

				SessionResponse response = new SessionResponse();

		
				m_device.pushAsSequenceOperate(request, response, nNextId, 2000);
				
				//关闭连接socket
				m_device.removeSubTcpSocket(m_nConnectID);
				
			}
		  
		  
		
		 // Unregistering comes last, after the device has been asked to stop.
		 m_device.getOperateData().removeTalk();
	}

}
