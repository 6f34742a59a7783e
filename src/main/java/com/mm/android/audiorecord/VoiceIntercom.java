/*
 * A single shared instance turns microphone capture into framed voice packets. start() picks an
 * encoder, creates a SoundRecord with this object as its listener and starts it at the device's
 * minimum buffer size. Each captured chunk arrives in onAudioRecord, is encoded, or copied for
 * PCM, into m_audioData after an 8-byte header; the header is then filled and the packet is passed
 * to the IVoiceIntercomListener. backAudioData and backAudioParam forward playback audio to the
 * recorder for echo cancellation and do nothing unless a recording is running.
 */
package com.mm.android.audiorecord;

import android.util.Log;

import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.render.AudioRender;

public class VoiceIntercom implements IAudioRecordListener
{
	private static final int AUDIO_HEAD_LEN = 8;
	private static byte[] m_voiceIntercomLock = new byte[0];
	private static VoiceIntercom m_voiceIntercom = null;
	
	private VoiceIntercom()
	{}
	
	/**
	 * Lazily creates the instance, taking the lock only while it is still null and checking again
	 * inside it so that two threads cannot create two instances.
	 */
	public static VoiceIntercom instance()
	{
		if(m_voiceIntercom == null)
		{
			synchronized (m_voiceIntercomLock) 
			{
				if(m_voiceIntercom == null)
				{
					m_voiceIntercom = new VoiceIntercom();
				}
			}
		}
		
		return m_voiceIntercom;
	}
	
	private IVoiceIntercomListener m_voiceIntercomListner = null;
	private AudioEncode m_audioEncoder = null;
	private SoundRecord m_soundRecorder = null;
	private byte []m_audioData = null;
	private AUDIO_ENC_TYPE m_eAudioEncType = AUDIO_ENC_TYPE.AET_PCM16;
	private SAMPLE_PERSEC m_audioSamplePerSec = SAMPLE_PERSEC.SAMPLE_PERSEC_8000;
		
	public void backAudioData(byte []buffer, int offset, int length)
	{
		if(m_soundRecorder != null)
		{
			   // SoundRecord.backAudioData appends a whole array, so the requested slice is copied
			   // into an array of exactly that length first.
			   byte[]tmpBuff = new byte[length];
			   System.arraycopy(buffer, offset, tmpBuff, 0, length);
			   
			   m_soundRecorder.backAudioData(tmpBuff);
		}
	}
	
	public void backAudioParam(int nBitsPerSample, int nSamplesPerSecond,AudioRender mAudioRender)
	{
		if(m_soundRecorder != null)
		{
			m_soundRecorder.backAudioParam(nBitsPerSample,nSamplesPerSecond,mAudioRender);
		}
	}
	
	/**
	 * True from a successful start until a successful stop.
	 */
	public boolean isRecord()
	{
		return m_soundRecorder != null;
	}
	
	/**
	 * Only the two G711 types have encoders; every other type returns null, and start then accepts
	 * only PCM8 or PCM16.
	 */
	private AudioEncode getAudioEncoder(AUDIO_ENC_TYPE enAudioType)
	{
		AudioEncode audioEncode = null;
		switch(enAudioType)
		{
		case AET_G711A:
			audioEncode = new G711AEncode();
			break;
		case AET_G711U:
			audioEncode = new G711UEncode();
			break;
		default:
			break;
		}
		return audioEncode;
	}
	
	private int packetAudioHead(int nAudioSize)
	{
//		音频头(8字节)
		m_audioData[0] = 0x0;//reserved
		m_audioData[1] = 0x0;
		m_audioData[2] = 0x1;
		m_audioData[3] = (byte) 0xf0;//信号的音频类型
		// The encoding type maps to a code byte; any unlisted type gets the same code as PCM16.
		switch(this.m_eAudioEncType)
		{
		case AET_PCM8:
			m_audioData[4] = 7;
			break;	
		case AET_PCM16:
			m_audioData[4] = 12;
			break;	
		case AET_G711A:
			m_audioData[4] = 14;
			break;	
		case AET_G711U:
			m_audioData[4] = 10;
			break;
		default:
			m_audioData[4] = 12;
			break;
		}
		//采样率
		switch(this.m_audioSamplePerSec)
	    {
		case SAMPLE_PERSEC_8000:
			m_audioData[5] = 2;
			break;
		case SAMPLE_PERSEC_16000:
			m_audioData[5] = 4;
			break;
		case SAMPLE_PERSEC_48000:
			m_audioData[5] = 9;
			break;
		default:
			m_audioData[5] = 2;
			break;
		}
		// Payload length is stored little-endian in bytes 6 and 7, for example 320 gives 0x40 then
		// 0x01.
		m_audioData[6] = (byte) (nAudioSize&0xff);
		m_audioData[7] = (byte) ((nAudioSize>>8)&0xff);
        return AUDIO_HEAD_LEN;
	}
	
	public void onAudioRecord(byte[] buffer, int offset, int length)
	{
		if(m_voiceIntercomListner != null)
		{
		    int nAudioSize = 0;
		    if(m_audioEncoder != null)
		    {			
				// The encoder writes its output after the 8-byte header and returns the number of
				// bytes written.
				nAudioSize = m_audioEncoder.encode(buffer, offset, length, m_audioData, AUDIO_HEAD_LEN);
		    }
		    else
		    {
		    	// PCM8 and PCM16 go out as recorded.
		    	if(AUDIO_ENC_TYPE.AET_PCM16 == m_eAudioEncType || AUDIO_ENC_TYPE.AET_PCM8 == m_eAudioEncType)
		    	{
		    		nAudioSize = length;
		    		System.arraycopy(buffer, offset, m_audioData, AUDIO_HEAD_LEN, length);
		    	}
		    }
		    
		    // The header is filled only after the payload, because it needs the payload length.
		    int nHeadLen =  packetAudioHead(nAudioSize);
		  
			m_voiceIntercomListner.onVoiceData(m_audioData, offset, nAudioSize+nHeadLen);
		}
	}
	
	public boolean start(IVoiceIntercomListener listener, SAMPLE_PERSEC enSamplePerSec, BIT_PERSAMPLE enBitPerSample, CHANNEL enChannel, AUDIO_ENC_TYPE enAudioType)
	{
		boolean bRet = false;
		m_voiceIntercomListner = listener;
		m_audioEncoder = getAudioEncoder(enAudioType);		
		if(m_audioEncoder != null || AUDIO_ENC_TYPE.AET_PCM16 == enAudioType || AUDIO_ENC_TYPE.AET_PCM8 == enAudioType )
		{
			this.m_eAudioEncType = enAudioType;
			this.m_audioSamplePerSec = enSamplePerSec;
			
		    m_soundRecorder = new SoundRecord(this);
		    if(m_soundRecorder == null)
		    {
		    	m_audioEncoder = null;
		    }
		    else
		    {
		    	int nMinBufSize = m_soundRecorder.getMinBufferSize(enSamplePerSec, enBitPerSample, enChannel);	            
		    	// Room for the header plus one minimum-size capture.
		    	m_audioData = new byte[AUDIO_HEAD_LEN+nMinBufSize];
		    	// On failure the recorder and encoder are dropped, so isRecord stays false.
		    	if(m_soundRecorder.startAudioRecord(enSamplePerSec, enBitPerSample, enChannel, nMinBufSize) != SoundRecord.ERR_NOERROR)
		    	{
		    		m_audioEncoder = null;
		    		m_soundRecorder = null;
		    	}
		    	else
		    	{
		    		bRet = true;
		    	}
		    }
		}
		return bRet;
	}
	public boolean stop()
	{
		boolean bRet = false;
		if(m_soundRecorder != null)
	    {
			// If stopping fails, the recorder is kept so that a later stop can retry it.
			int nError = m_soundRecorder.stopAudioRecord();
	    	if(nError != SoundRecord.ERR_NOERROR)
	    	{
	    		Log.d("aa", "stop AudioRecord failed");
	    	}
	    	else
	    	{
	    		m_audioEncoder = null;
	    		m_soundRecorder = null;
	    		m_audioData = null;
		    	bRet = true;
	    	}	    	
		}
		return bRet;
	}
	
}
