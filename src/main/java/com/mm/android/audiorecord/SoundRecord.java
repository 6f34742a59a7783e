/*
 * Captures microphone PCM on its own thread and hands each read to an IAudioRecordListener,
 * optionally running echo cancellation against playback audio fed in from outside.
 * startAudioRecord maps the SDK enums to AudioRecord settings, opens the device, allocates the
 * playback buffer and the echo-cancel handle, then starts run() on a new thread; stopAudioRecord
 * undoes all of this. backAudioData appends played-back bytes to m_audioPlayByffer under
 * m_playByfferLock, and run() takes reference chunks from the front of that same buffer.
 * backAudioParam must be called before run() will cancel echo, since m_SamplesPerSecondRef stays
 * -1 until then.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;

import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;

import java.nio.ByteBuffer;

public class SoundRecord implements Runnable
{
    private int RECORD_BUFFER_LEN = 2048;
    private static final int MAX_AUDIO_RECORD_LEN = 512;
	private AudioRecord m_audioRecord = null;
	private IAudioRecordListener m_audioListener = null;
	private byte []m_audioBuffer = null;
	private ByteBuffer m_audioBufferStack = null;     //录音的堆栈
	
	private ByteBuffer m_audioPlayByffer = null;
	/**
	 * Guards m_audioPlayByffer, which backAudioData (caller's thread), run() (record thread) and
	 * stopAudioRecord all read or replace.
	 */
	private byte[] m_playByfferLock = new byte[1];
	/**
	 * Stays -1 until backAudioParam runs, and run() skips echo cancellation while it is -1.
	 */
	private int m_SamplesPerSecondRef = -1;
	private int m_BitsPerSampleRef;
	
	private int m_BitsPerSample;
	private int m_SamplesPerSecond;
		
	private Thread m_threadRecord = null;
	/**
	 * Set by stopAudioRecord on the caller's thread and polled by run() on the record thread;
	 * volatile so the loop sees the change.
	 */
	private volatile boolean m_bStop = false;
	public static final int ERR_NOERROR = 0;
	public static final int ERR_NOT_SURRPORT = -1;
	public static final int ERR_BUF_TOO_SMALL = -2;
	public static final int ERR_ORDER = -3;
	private int m_nMinBufSize = 0;
	
	/**
	 * Native echo-cancel handle from DHPlayer.echoInit; -1 means none is held, which
	 * stopAudioRecord checks before releasing it.
	 */
	private long m_echo_cancel = -1;
	private AudioRender mAudioRender=null;
	
	/**
	 * Bytes that run() writes into the data sent to the renderer, shortened by each chunk it uses
	 * until it becomes null.
	 */
	private byte[]mSignalBuffer = null;
	
	public SoundRecord(IAudioRecordListener listener)
	{
		m_audioListener = listener;
	}
	
	/**
	 * Also stores 8 or 16 in m_BitsPerSample, which is passed to echoCancel. Returns -1 for any
	 * other value.
	 */
	private int getAudioFormat(BIT_PERSAMPLE enBitPerSample)
	{
		int nAudioFormat = -1;
		switch(enBitPerSample)
		{
		case BIT_PERSAMPLE_8:
			nAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
			m_BitsPerSample = 8;
			break;
		case BIT_PERSAMPLE_16:
			nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
			m_BitsPerSample = 16;
			break;
		}
		return nAudioFormat;
	}
	
	/**
	 * Only mono is mapped; any other channel returns -1, which startAudioRecord reports as
	 * ERR_NOT_SURRPORT.
	 */
	private int getChannel(CHANNEL enChannel)
	{
		int nRet = -1;
		switch(enChannel)
		{
		case CHANNEL_MONO:
			nRet = AudioFormat.CHANNEL_IN_MONO;
			break;
		}
		return nRet;
	}
	
	/**
	 * Also stores the rate in m_SamplesPerSecond, which run() divides by. Unknown values return 0.
	 */
	private int getSampleRate(SAMPLE_PERSEC enSamplePerSec)
	{
		int nSampleRateInHz = 0;
        switch (enSamplePerSec) { 
    	case SAMPLE_PERSEC_8000:
    		nSampleRateInHz = 8000;
    		m_SamplesPerSecond = 8000;
    		break;
    	case SAMPLE_PERSEC_16000:
    		nSampleRateInHz = 16000;
    		m_SamplesPerSecond = 16000;
    		break;
    	case SAMPLE_PERSEC_48000:
    		nSampleRateInHz = 48000;
    		m_SamplesPerSecond = 48000;
    		break;
        } 
        return nSampleRateInHz;
	}
	
	/**
	 * Does nothing while no playback buffer is allocated; checked under the lock that
	 * stopAudioRecord frees it under.
	 */
	public void backAudioData(byte []buffer)
	{
		synchronized(m_playByfferLock)
		{
			if(m_audioPlayByffer != null)
		    {
		        // When the new data does not fit, the buffer is replaced by one grown by exactly
		        // the incoming length. For example, capacity 2048, position 1800 and 400 incoming
		        // bytes: 248 are free, so a 2448-byte buffer is made, the 1800 used bytes are
		        // copied and the new ones follow, leaving position 2200.
		        int nFreeSize = m_audioPlayByffer.remaining();
				if(buffer.length > nFreeSize)
				{
					int nSize = m_audioPlayByffer.position();
					byte []bufferTmp = m_audioPlayByffer.array();
					m_audioPlayByffer = ByteBuffer.allocate(bufferTmp.length + buffer.length);
					m_audioPlayByffer.clear();
					m_audioPlayByffer.put(bufferTmp, 0, nSize);
					m_audioPlayByffer.put(buffer);
				}
				else
				{
					m_audioPlayByffer.put(buffer);
				}
		    }
		}
	}
	
	/*m_BitsPerSampleRef 是传入的位数 8/16， m_SamplesPerSecondRef 是传入的采样率，8000，16000 */
	public void backAudioParam(int nBitsPerSample, int nSamplesPerSecond,AudioRender mPlayRender)
	{
		this.m_BitsPerSampleRef = nBitsPerSample;
		this.m_SamplesPerSecondRef =    nSamplesPerSecond;
		
		mSignalBuffer = DHPlayer.echoGetSignalBuffer();

		// 16K时每个样本重复一次，使信号数据与采样率匹配
		if(nSamplesPerSecond == 16000)
		{
			byte[] tmpBuffer = new byte[mSignalBuffer.length * 2];
			// Each 2-byte sample is written twice. Sample bytes 0-1 go to 0-1 and 2-3, bytes 2-3
			// go to 4-5 and 6-7, so the buffer doubles in length.
			for(int i=0;i<mSignalBuffer.length;i+=2)
			{
				System.arraycopy(mSignalBuffer, i, tmpBuffer, i*2, 2);
				System.arraycopy(mSignalBuffer, i, tmpBuffer, i*2+2, 2);
			}
			
			mSignalBuffer = tmpBuffer;
		}
			
		this.mAudioRender = mPlayRender;
	}
	
	public int getMinBufferSize(SAMPLE_PERSEC enSamplePerSec, BIT_PERSAMPLE enBitPerSample, CHANNEL enChannel)
	{
		// Through the helpers this also sets m_SamplesPerSecond and m_BitsPerSample, which run()
		// and echoCancel use later.
		m_nMinBufSize = AudioRecord.getMinBufferSize(getSampleRate(enSamplePerSec), getChannel(enChannel), getAudioFormat(enBitPerSample));
		return m_nMinBufSize;
	}
	
	public void run()
	{
		int nRead = 0;
		while(!m_bStop)
		{
			// Reads at most 512 bytes per pass, whatever the size of m_audioBuffer.
			nRead = m_audioRecord.read(m_audioBuffer, 0, MAX_AUDIO_RECORD_LEN);
			// A negative value is one of AudioRecord's error codes (-3 and -2 equal ERR_ORDER and
			// ERR_BUF_TOO_SMALL). The loop backs off 5 ms and retries.
			if(nRead < 0)
			{
				try
				{
					Thread.sleep(5);
				} 
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
			    // Echo cancellation runs only when a playback buffer exists, backAudioParam has
			    // supplied parameters and a renderer; otherwise each read goes straight to the
			    // listener at the bottom of the loop.
			    if(m_audioPlayByffer != null && m_SamplesPerSecondRef != -1 && mAudioRender != null)
			    {
			    	synchronized(m_playByfferLock)
				    {
					int nSize = m_audioPlayByffer.position();
					// Reference bytes needed to match this read. For example, 16000 Hz playback
					// against 8000 Hz capture with nRead 512 gives 16000/8000*512 = 1024.
					int nInputSize = m_SamplesPerSecondRef / m_SamplesPerSecond * nRead;
					// If the buffered playback is not longer than the reference needed, this read
					// is dropped: nothing reaches the listener, and the continue below skips raw
					// delivery.
					if(nSize > nInputSize)
					{
						byte []recordbuf = new byte[nRead];
						System.arraycopy(m_audioBuffer,0,recordbuf, 0,nRead);
						
						byte[]outBuffer = new byte[nRead];						
						byte[] playbackBuffer = m_audioPlayByffer.array();
													
						byte[] refBuffer = new byte[nInputSize];
						System.arraycopy(playbackBuffer, 0, refBuffer, 0,nInputSize);// 截取录音线程获取的播放器音频参考信号长度的数据
						
						// echoCancel receives refBuffer before the signal copy below overwrites
						// it, so cancellation uses the real playback while the renderer gets the
						// overwritten bytes.
						int nRet = DHPlayer.echoCancel(m_echo_cancel, recordbuf, refBuffer, outBuffer, m_BitsPerSample,m_SamplesPerSecond,m_BitsPerSampleRef,m_SamplesPerSecondRef);// 调用回声消除接口进行回声消除
						
						// 用信号缓冲中的数据覆盖送往渲染的数据，并丢弃已使用的部分
						if(mSignalBuffer != null && mSignalBuffer.length>0)
						{
							System.arraycopy(mSignalBuffer, 0, refBuffer, 0, Math.min(mSignalBuffer.length, nInputSize));
							
							if(mSignalBuffer.length > nInputSize)
							{
								byte[]signalRest = new byte[mSignalBuffer.length-nInputSize];
								System.arraycopy(mSignalBuffer, nInputSize, signalRest, 0, signalRest.length);
								mSignalBuffer = signalRest;
							}
							else
							{
								mSignalBuffer = null;
							}
						}
						
						if(mAudioRender!=null)
							mAudioRender.inputData(refBuffer, 0, refBuffer.length);
						
						// On a positive result at most outBuffer.length bytes are delivered;
						// otherwise the raw capture is delivered and the playback buffer is left
						// unconsumed.
						if(nRet > 0)
						{
							int nOutputSize = outBuffer.length;
							if(nRet>nOutputSize)
								m_audioListener.onAudioRecord(outBuffer, 0, outBuffer.length);
							else
								m_audioListener.onAudioRecord(outBuffer, 0, nRet);
						
							//keep the unconsumed playback data
							m_audioPlayByffer.clear();
							// Moves the unused tail to the front. For example, nSize 1500 and
							// nInputSize 1024 leave 476 bytes starting at 0, with position 476.
							m_audioPlayByffer.put(playbackBuffer, nInputSize, nSize-nInputSize);
						}
						else
						{
							m_audioListener.onAudioRecord(recordbuf, 0, nRead);
						}
					}
				    }
				    continue;
			    }
				m_audioListener.onAudioRecord(m_audioBuffer, 0, nRead);
			}
		}
	}
	/**
	 * 说明: 开始录音接口
	 * @param enSamplePerSec：采样率。取值参照枚举类型AVPlaySDK$SAMPLE_PERSEC,例如：AVPlaySDK$SAMPLE_PERSEC.SAMPLE_PERSEC_8000表示采样率为8K
	 * @param enBitPerSample：采样精度。取值参照枚举类型AVPlaySDK$BIT_PERSAMPLE，例如：AVPlaySDK$BIT_PERSAMPLE.BIT_PERSAMPLE_8表示8位精度
	 * @param enChannel：通道。取值参照枚举类型AVPlaySDK$CHANNEL。目前仅支持AVPlaySDK$CHANNEL.CHANNEL_MONO
	 * @param nBufSizeInBytes：缓冲区长度，要注意与采样率和精度匹配的关系
	 * @return 错误码, SoundRecord.ERR_NOERROR表示成功
	 */
	public int startAudioRecord(SAMPLE_PERSEC enSamplePerSec, BIT_PERSAMPLE enBitPerSample, CHANNEL enChannel, int nBufSizeInBytes)
	{		
		int nRet = ERR_NOERROR;
		m_bStop = false;
		int nSampleRateInHz = getSampleRate(enSamplePerSec);	
		int nChannelConfig = getChannel(enChannel);
		int nAudioFormat = getAudioFormat(enBitPerSample);
				
		if(-1 == nSampleRateInHz || -1 == nChannelConfig || -1 == nAudioFormat)
		{
			nRet = ERR_NOT_SURRPORT;
		}
		else
		{
			m_nMinBufSize = AudioRecord.getMinBufferSize(nSampleRateInHz,nChannelConfig, nAudioFormat);		
			if(nBufSizeInBytes < m_nMinBufSize)
			{
				nRet = ERR_BUF_TOO_SMALL;
			}
			else
			{
				// Small sizes are doubled, for example 640 becomes 1280 bytes handed to
				// AudioRecord.
				if(nBufSizeInBytes < 1024)
					nBufSizeInBytes*=2;
				
				try
				{
					int nSDKVersion = Integer.parseInt(Build.VERSION.SDK);
					if (nSDKVersion >= 7) 
					{
						// On API 7+ it tries VOICE_RECOGNITION first and falls back to MIC if that
						// source doesn't initialise.
						m_audioRecord = new AudioRecord(AudioSource.VOICE_RECOGNITION,nSampleRateInHz, nChannelConfig, nAudioFormat,nBufSizeInBytes);
					}   
					if (nSDKVersion < 7 || (m_audioRecord.getState()==AudioRecord.STATE_UNINITIALIZED)) 
					{
						if(m_audioRecord != null)
							m_audioRecord.release();
						m_audioRecord = new AudioRecord(AudioSource.MIC,nSampleRateInHz, nChannelConfig, nAudioFormat,nBufSizeInBytes);
					}
					if(AudioRecord.STATE_INITIALIZED == m_audioRecord.getState())
					{
						// Buffers under 512 bytes are allocated at twice their size.
						if(nBufSizeInBytes < MAX_AUDIO_RECORD_LEN)
							m_audioBuffer = new byte[nBufSizeInBytes*2];
						else
							m_audioBuffer = new byte[nBufSizeInBytes];
						m_audioRecord.startRecording();
						m_threadRecord = new Thread(this);
						m_threadRecord.start();
					}
					else
					{
						m_audioRecord.release();
						m_audioRecord = null;
						nRet =ERR_NOT_SURRPORT;
					}
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
					nRet = ERR_NOT_SURRPORT;
				}
				catch (IllegalStateException e) 
				{
					e.printStackTrace();
					nRet = ERR_NOT_SURRPORT;
				}
				// Playback and stack buffers get twice the record size, for example 1280 gives
				// 2560, with a 2048 floor whenever the doubled size is under 1024.
				RECORD_BUFFER_LEN = nBufSizeInBytes*2;
				if(RECORD_BUFFER_LEN < 1024)
		           RECORD_BUFFER_LEN = 2048; 
				
				// This handle is released in stopAudioRecord, which only a started recording reaches.
				if(ERR_NOERROR == nRet)
					m_echo_cancel = DHPlayer.echoInit(5000);
				m_audioPlayByffer = ByteBuffer.allocate(RECORD_BUFFER_LEN);
				m_audioBufferStack = ByteBuffer.allocate(RECORD_BUFFER_LEN);//分配足够大小的堆栈内存
			}
		}
		return nRet;
	}
	/**
	 * Returns ERR_ORDER when no recording is open. The record thread is joined before stop and
	 * release, so run() is no longer reading from the AudioRecord when it is freed.
	 */
	public int stopAudioRecord()
	{
		int nRet = ERR_ORDER;
		if(m_audioRecord != null)
		{
			m_bStop = true;
			try {
				m_threadRecord.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_audioRecord.stop();
			m_audioRecord.release();
			m_audioRecord = null;
			m_audioBuffer = null;
			if(m_echo_cancel != -1)
			{
				DHPlayer.echoDeInit(m_echo_cancel);
				m_echo_cancel = -1;
			}
			
			if(m_audioPlayByffer != null)
			{
				// Freed under the lock that backAudioData checks, so later playback data is
				// ignored rather than appended.
				synchronized(m_playByfferLock)
				{
					m_audioPlayByffer.clear();
					m_audioPlayByffer = null;
				}
			}
			//清空堆栈
			if(m_audioBufferStack != null)
			{
				synchronized(m_audioBufferStack)
				{
					m_audioBufferStack.clear();
					m_audioBufferStack=null;
				}
			}
			nRet = ERR_NOERROR;
		}
		return nRet;
	}
}
