/*
 * Wraps a native DHPlayer handle: open creates it, play attaches a view and listener and starts a
 * Timer whose RenderTimerTask drives rendering, and stop and close take this down again. The
 * native side calls back through IRenderListener with video info, audio format and samples, raw
 * frame data and position. These callbacks drive per-channel audio renderers, file recording,
 * timer rebuilds and listener events. Play speed, frame-by-frame mode and the m_playSound flag
 * together decide whether native sound plays. Scale, translate and EPTZ calls are forwarded to
 * whichever of the two surface view types is attached.
 */
package com.mm.android.avplaysdk;

import com.mm.android.audiorecord.VoiceIntercom;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.BasicSurfaceView;
import com.mm.android.avplaysdk.render.IRenderListener;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

public abstract class AVPlayer implements IPlayHandle, IRenderListener
{
	/**
	 * Base directory that initPlaybackDir puts in front of the playback directory name.
	 */
	private final static String FILE_DIR_BASE = "/sdcard";
	
	/**
	 * Bounds for m_nSpeed; negative values slow playback down and positive values speed it up.
	 */
	private final static int MIN_RATE = -4;
	private final static int MAX_RATE = 4;
	protected int ENGINE_MIN_THRESHOLD = 5000;
	
	public enum PLAY_STATUS{	PS_INIT,
	PS_PLAY,
	PS_PAUSE,
	PS_STOP,
	};
	
	/**
	 * Handle from DHPlayer.createPlayer; 0 means no player, and most methods check for 0 before
	 * calling native code.
	 */
	protected long m_nativePlayer = 0;
	
	/**
	 * Timer and task are replaced together under this object's lock in changePlaySpeed and cleared
	 * under the same lock in stop.
	 */
	private Timer m_timer = null;
	private RenderTimerTask m_task = null;
	
	IPlayView m_playView = null;
	protected IPlayListener m_playListener = null;
	
	PLAY_STATUS m_ePlayStatus = 	PLAY_STATUS.PS_INIT;
	
	
	/**
	 * Used until the native side reports another rate; reports of 0 are ignored by
	 * frameRateChanged.
	 */
	private int m_nFrameRate = 25;
	/**
	 * Last reported resolution; 0 means none has arrived yet, and stop then disables rendering.
	 */
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private int m_nSpeed = 0;
	
	/**
	 * One AudioRender per audio channel, keyed by channel number and created lazily in
	 * onAudioInfo.
	 */
	private Map m_audioRender = new HashMap();
	private FileRecorder m_record = null;
	
	/**
	 * Frame-by-frame mode: sound is stopped and playOneFrame renders only while this is set.
	 */
	boolean m_byFrame = false;
	/**
	 * Set by openAudio and cleared by stop, close and closeAudio; controlAudio does nothing while
	 * it is false.
	 */
	private boolean m_playSound = false;
	
	static public final boolean cleanup()
	{
		return DHPlayer.cleanup();
	}
	
	/**
	 * Maps native results 0, -1 and -2 to 0, -10 and -11, and any other result to -1. A failure to
	 * create the playback directory overrides all of these with -1, even after a native success.
	 */
	static public final int startup ( String configPath, String playbackDir)
	{
		int nRet = -1;
		int nNativeRet = DHPlayer.startup(configPath, playbackDir);
		if (0 == nNativeRet)
    	{
    		nRet = 0;
    	}
		else if (-1 == nNativeRet)
    	{
    		nRet = -10;
    	}else if(-2 == nNativeRet){
    		nRet = -11;
    	}
		
		boolean bInitDir = initPlaybackDir(playbackDir);
		if (!bInitDir)
		{
			nRet = -1;
		}
       return nRet;		
	}
	
	private static boolean initPlaybackDir(String sPlayback)
	{
		boolean bRet = true;
		// For example, "playback" gives "/sdcard/playback"; a directory that already exists counts
		// as success.
		String dirPath = String.format("%s/%s", FILE_DIR_BASE, sPlayback);
		File mkDir = new File(dirPath);
		
		if (!mkDir.exists())
		{
			bRet = mkDir.mkdirs();
		}
		
		return bRet;
	}
	
	final void frameRateChanged( final int frameRate)
	{
		try 
		{
			// The timer is rebuilt only for a real change, so repeated reports of the same rate
			// keep the running schedule.
			if (frameRate != m_nFrameRate && frameRate != 0)
			{					 
				m_nFrameRate = frameRate ;
				changePlaySpeed(m_nFrameRate); 
			}
		}catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Replaces the render timer with one ticking at frameRate scaled by m_nSpeed. With 25 fps:
	 * speed -2 gives 12.5 per second, speed 0 gives 25 and speed 4 gives 100.
	 */
	private synchronized void changePlaySpeed(final int frameRate)
	{
		if (m_task != null) {
			m_task.cancel();
		}
		
		if (m_timer != null)
		{
			m_timer.cancel();
		}
		
		m_task = new RenderTimerTask(this);
		m_timer = new Timer();
		
		float fRate = 0 ;
		if (m_nSpeed < 0)
		{
			fRate = (float)frameRate / (float)(-m_nSpeed);
			if (fRate <= 0)
			{
				fRate = 1;
			}
		}
		else if (m_nSpeed > 0)
		{
			fRate = (float)frameRate * (float)m_nSpeed;
		}
		else
		{
			fRate = frameRate;
		}
		
		// The cast truncates: those three cases give 80, 40 and 10 ms between ticks.
		int nInterval = (int) (1000 / fRate);

		m_timer.scheduleAtFixedRate(m_task, 0, nInterval);		
	}
	
	private void changePlayStatus(PLAY_STATUS ePlayStatus)
	{
		synchronized (m_ePlayStatus)
		{
			m_ePlayStatus = ePlayStatus;
		}
	}
	
	private void resolutionChanged(int width,int height)
	{
		if (width != m_nWidth || height != m_nHeight)
		{
			if (m_playListener != null)
			{
				// The listener is told before the fields change, so it gets the new size while
				// m_nWidth and m_nHeight still hold the old one.
				m_playListener.onSolutionChanged(this, width, height);
			}
			m_nWidth = width;
			m_nHeight = height;
		}
	}
	
	/**
	 * Sound plays only at normal speed outside frame-by-frame mode, and only after openAudio has
	 * asked for it.
	 */
	private void controlAudio()
	{
		// 音频
		if (m_playSound) 
		{
			if (m_nSpeed == 0 && !this.m_byFrame)
			{
				DHPlayer.playSound(m_nativePlayer);
			}
			else
			{
				DHPlayer.stopSound(m_nativePlayer);
			}
		}
	}

	/**
	 * Clears the sound flag and the timer before destroying the native handle, then returns the
	 * status to PS_INIT. Calling close twice is harmless because the handle is zeroed.
	 */
	public void close() 		//close内停止解码、释放资源
	{
		m_playSound = false;
		// The render timer goes with the player, also when stop was not called first.
		synchronized (this)
		{
			if (m_timer != null)
			{
				m_timer.cancel();
				m_timer = null;
			}
		}
		if( 0 != m_nativePlayer)
		{
			DHPlayer.destroyPlayer(m_nativePlayer);
			m_nativePlayer = 0;
			changePlayStatus(PLAY_STATUS.PS_INIT);
		}
	}
	
	/**
	 * Succeeds only if some channel renderer stopped and native sound stopped as well.
	 */
	public boolean closeAudio() 
	{
		boolean bRet1 = closeAllAudio();
		boolean bRet2 = DHPlayer.stopSound(m_nativePlayer);
		m_playSound = false;
	    
		return bRet1 && bRet2;
	}
	
	private boolean closeAllAudio()
	{
		boolean bRet = false;
		
	    Collection values = m_audioRender.values();
	    Iterator it = values.iterator();
	    
	    while(it.hasNext())
	    {
	    	AudioRender audioRender = (AudioRender) it.next();
	    	if (audioRender != null)
	    	{
	    		// The call comes before the ||, so every renderer is stopped even after one has
	    		// already returned true.
	    		bRet = audioRender.stopSound() || bRet;
	    	}
	    }
		
	    return bRet;		
	}
		
	/**
	 * Returns -1 when no native player is open.
	 */
	public int decodeOneVideoFrame( byte[] bFrame, int[] nInfo, boolean bMuxer )
	{
		if(m_nativePlayer != 0)
		{
			return DHPlayer.decodeOneVideoFrame(m_nativePlayer, bFrame, nInfo, bMuxer);
		}
		return -1;
	}
	
	public void enableRender(boolean bEnable)
	{
		if (m_playView != null)
		{
			m_playView.enableRender(bEnable);
		}
	}

	public short getAudioVolume() 
	{
		short  nRet = 0;
		
		if (null == m_audioRender)
		{
			nRet = -1;
		}
		
		return nRet; 
	}
	
	public long getNativePlayer()
	{
		return m_nativePlayer;
	}

	public int getPlaySpeed() 
	{
		return m_nSpeed;
	}

	/**
	 * Returns -1 when no view is attached or the view is neither surface type; the two translate
	 * getters do the same.
	 */
	public float getScale()
	{
		float ret = -1; 
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				ret = ((BasicGLSurfaceView)m_playView).getScale();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				ret = ((BasicSurfaceView)m_playView).getScale();
			}
		}
	
		return ret;
	}    
	
	public float getTranslateX() 
	{
		float ret = -1; 
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				ret = ((BasicGLSurfaceView)m_playView).getTranslateX();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				ret = ((BasicSurfaceView)m_playView).getTranslateX();
			}
		}
	
		return ret;
	}

	public float getTranslateY() 
	{
		float ret = -1; 
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				ret = ((BasicGLSurfaceView)m_playView).getTranslateY();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				ret = ((BasicSurfaceView)m_playView).getTranslateY();
			}
		}
	
		return ret;
	}

	public boolean inputData(byte[] data, int dataOff, int dataLen) {
		return false;
	}

	/**
	 * The handle is overwritten without being destroyed, so close should come before opening
	 * again.
	 */
	public boolean open(int nBufferMode, boolean isRealPlay)
	{
		boolean bRet = false;
		m_nativePlayer = DHPlayer.createPlayer(0, nBufferMode, isRealPlay);
		if( 0 != m_nativePlayer)
		{
			changePlayStatus(PLAY_STATUS.PS_INIT);
			bRet = true;
		}
		
		return bRet;
	}

	/**
	 * Records the wish for sound even when it cannot start yet. At nonzero speed or in frame mode
	 * it returns false, and controlAudio starts the sound once normal playback resumes.
	 */
	public boolean openAudio() 
	{
		boolean bRet = false;
		if (0 != m_nativePlayer)
		{
			m_playSound = true;
			if(m_nSpeed == 0 && !this.m_byFrame)
			{
				bRet = DHPlayer.playSound(m_nativePlayer);
			}
		}
		return bRet;
	}

	@Override
	public void onAudioData(byte[] data, int offset, int length , int channel) 
	{
		// While VoiceIntercom is recording, samples go to it and not to the channel's renderer.
		if (VoiceIntercom.instance().isRecord()){
			VoiceIntercom.instance().backAudioData(data, offset, length);
		}else{
			((AudioRender)m_audioRender.get(channel)).inputData(data, offset, length);			
		}
	}

	@Override
	public void onAudioInfo(int nChannels, int nBitsPerSample,
			int nSamplesPerSecond, int nReserve , int channel) 
	{
		System.out.println("nChannels = " + nChannels + ", nBitsPerSample = " + nBitsPerSample + ", nSamplesPerSecond = " + nSamplesPerSecond);
		if (-1 == nChannels || -1 == nBitsPerSample || -1 == nSamplesPerSecond)		//音频信息任一为-1时表示不支持该音频编码格式
		{
			PlayEvent event = new PlayEvent();
			event.NotSupportAudioFormat = true;
			if (m_playListener != null)
			{
				// Every channel renderer is stopped and the event reported, but only when a
				// listener is set.
				if (m_audioRender != null)
				{
					closeAllAudio();
				}
				m_playListener.onPlayStatus(event);
			}
			
		}else{
			// A channel seen for the first time gets a new renderer. A known channel keeps its
			// renderer, which is stopped and restarted with the new format.
			if(!m_audioRender.containsKey(channel)){
				AudioRender audioRender = new AudioRender();
				if (null == m_audioRender)
				{
					return;
				}
				m_audioRender.put(channel, audioRender);	
			}
			((AudioRender)m_audioRender.get(channel)).stopSound();
			((AudioRender)m_audioRender.get(channel)).playSound(nChannels, nBitsPerSample, nSamplesPerSecond);
			VoiceIntercom.instance().backAudioParam(nBitsPerSample, nSamplesPerSecond,(AudioRender)m_audioRender.get(channel) );	
		}		
	}

	@Override
	public void onFrameData(byte[] data, int offset, int length) 
	{
		// If writing fails, the listener is told the SD card is full and recording stops. Both
		// happen only when a listener is set; without one, later frames keep being offered to the
		// recorder.
		if (m_record != null && m_record.isRecording())
		{
			boolean bRet = m_record.recordData(data, offset, length);
				
			if (!bRet)
			{
				if (m_playListener != null)
				{
					PlayEvent event = new PlayEvent();
					event.SDCardFull = true;
					m_playListener.onPlayStatus(event);
					stopRecord();
				}

			}
		}
	}

	@Override
	public void onListInfo(int nChannels) 
	{
		
		
	}

	@Override
	public void onLostFrame() 
	{
		if (m_playListener != null)
		{
			m_playListener.onLostFrame(this);
		}
	}

	@Override
	public void onPlayPosition( final int nTime) 
	{
		if (m_playListener != null)
		{
			m_playListener.onPlayPosition(this, 0, 0, nTime);
		}
	}

	@Override
	public void onVideoInfo(int nMsgId, final int nFrameRate, int nWidth, int nHeight, int nDataType) 
	{
		// Message 4 carries a new frame rate, 3 a new resolution and 2 a decode failure; other ids
		// are ignored.
		switch(nMsgId)
		{
		case 4: 
			// 帧率改变，在新线程中处理
			new Thread(new Runnable() {
				public void run() {
					frameRateChanged(nFrameRate);
				}
		    }).start();			
			break;
		case 3: // 分辨率改变 
			resolutionChanged(nWidth, nHeight);
			break;
		case 2:
			//播放库返回解码失败，表示码流不支持或格式错误
			if (m_playListener != null)
			{
				m_playListener.onNotSupportStream(this);
			}
			break; 	
		default:
			break;
		}
	}

	/**
	 * Only the status field changes, with no native call, and the result is always true. Because
	 * the status then leaves PS_PLAY, playOneFrame stops rendering.
	 */
	public boolean pause(boolean pauseOrNot) 
	{
		boolean bRet = false;
		changePlayStatus((pauseOrNot) ? PLAY_STATUS.PS_PAUSE : PLAY_STATUS.PS_PLAY);
		bRet = true;
		return bRet;
	}

	/**
	 * The view and listener are stored and the view started even when DHPlayer.play fails. The
	 * result only tells whether the native play succeeded.
	 */
	public boolean play(IPlayView playView, IPlayListener playListener) 
	{
		boolean bRet = false;
		if (0 == m_nativePlayer)
		{
			return bRet;
		}
		
		m_playView = playView;
		m_playListener = playListener;
		
		DHPlayer.setRenderListener(m_nativePlayer, this);
		bRet = DHPlayer.play(m_nativePlayer, 1000);
		
		if( bRet )
		{
			changePlayStatus(PLAY_STATUS.PS_PLAY);
		}
		
		if (m_playView != null)
		{
			m_playView.setPlayer(this);
			m_playView.start();
			// The timer starts at the current frame rate, 25 until the stream reports another.
			changePlaySpeed(m_nFrameRate);
		}
		
		return bRet ;
	}
	
	public void playOneFrame()
	{
		// A frame is rendered on demand only while the status is PS_PLAY and frame mode is on.
		if (this.m_ePlayStatus == PLAY_STATUS.PS_PLAY && this.m_byFrame)
		{
			m_playView.render();
		}
	}

	public boolean resetPlayer() 
	{
		boolean ret = false;
		if (0 == m_nativePlayer)
		{
			return ret;
		}

		DHPlayer.resetPlayer(m_nativePlayer);
		return true;
	}

	public void scale(float x) 
	{
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				((BasicGLSurfaceView)m_playView).scale(x);
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				((BasicSurfaceView)m_playView).scale(x);
			}
		}
	}
    
	public boolean setAudioVolume(short nL) 
	{
		boolean bRet=true;
		if (null == m_audioRender)
		{
			bRet = false;
		}
		return bRet;
	}

	public void setIdentity()
	{
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				((BasicGLSurfaceView)m_playView).setIdentity();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				((BasicSurfaceView)m_playView).setIdentity();
			}
		}
	}

	/**
	 * m_playView is used without a null check, so play must have attached a view first.
	 */
	public void setPlayOneFrameMode(boolean byFrame) 
	{  
	    this.m_byFrame = byFrame;
	    controlAudio();
	    m_playView.setFrameMode(byFrame);
	}

	public boolean setPlayPos(int seconds) 
	{
		return true;
	}

	public boolean setPlaySpeed(int nStep) 
	{
		boolean bRet = false;
		// For example, from speed 0, nStep 1 gives 2, which at 25 fps rebuilds the timer at 50
		// ticks per second (20 ms). nStep -1 twice gives -4, which gives 6.25 per second (160 ms).
		switch(nStep)
		{
		case -1:
			{
				m_nSpeed -= 2;
			}
			break;
		case 0:
			{
				m_nSpeed = 0;
			}
			break;
		case 1:
			{
				m_nSpeed += 2;
			}
			break;
		}
		
		// Steps of 2 from 0 give only -4, -2, 0, 2 or 4. A step past ±4 is clamped back and
		// returns false without touching audio or the timer. Any other nStep leaves the speed as
		// it is but still rebuilds the timer.
		if (m_nSpeed < MIN_RATE)
		{
			m_nSpeed = MIN_RATE;
		}
		else if (m_nSpeed > MAX_RATE)
		{
			m_nSpeed = MAX_RATE;
		}
		else
		{
			controlAudio();		
			changePlaySpeed(m_nFrameRate);
			bRet = true;
		}
		
		return bRet ;
	}

	/**
	 * Only checks that a view is attached; the native handle is passed as it is.
	 */
	public boolean snapPicture(String path, int timeout) 
	{
		boolean bRet = false;
		if (m_playView == null)
		{
			return bRet;
		}
		bRet = DHPlayer.snapPicture(m_nativePlayer, path, timeout);
		
		return bRet;
	}

	public void startEPTZ()
	{
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				((BasicGLSurfaceView)m_playView).startEPTZ();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				((BasicSurfaceView)m_playView).startEPTZ();
			}
		}
	}
	
	/**
	 * The recorder is reused across calls. Native recording starts only after the file opened, and
	 * the recorded data arrives later through onFrameData.
	 */
	public boolean startRecord(String szFileName)
	{
		if (m_record == null)
		{
			m_record = new FileRecorder();
		}
		boolean bRet = m_record.openRecord(szFileName);
		
		if (!bRet)
		{
			return bRet;
		}
		
		DHPlayer.startRecord(m_nativePlayer);
		
		return bRet;
	}
	
	public boolean stop() 
	{
		boolean bRet = false;
		m_playSound = false;
		
		if( 0 != m_nativePlayer)
		{
			if (m_playView != null) 
			{
				// The status is PS_PLAY while the view renders its last frame, then PS_STOP once
				// native playback has stopped.
				changePlayStatus(PLAY_STATUS.PS_PLAY);
				
				// Keeps the caller's render setting so it can be restored after the stop.
				// Rendering is turned off for the final frame in frame mode or before any
				// resolution has arrived.
				bRet = m_playView.getEnableRender();
				if (m_byFrame || m_nWidth == 0 || m_nHeight == 0)
				{
					m_playView.enableRender(false);
				}
			
				m_playView.stop();
				if (m_playView instanceof BasicGLSurfaceView) {
					((BasicGLSurfaceView) m_playView).requestRender();
				} else {
					m_playView.render();
				}

				// The timer is cancelled so no render ticks follow the stop. The lock is the one
				// changePlaySpeed holds, so a rate change cannot swap in a timer halfway through.
				synchronized (this)
				{
					if (m_task != null)
					{
						m_task.cancel();
						m_task = null;
					}
					
					if (m_timer != null)
					{
						m_timer.cancel();
						m_timer = null;
					}
				}
			}
			DHPlayer.stop(m_nativePlayer);
			changePlayStatus(PLAY_STATUS.PS_STOP);
			
			if (m_playView != null)
			{
				m_playView.enableRender(bRet);
			}
			// Once a native player exists the result is always true, whatever the saved render
			// setting was.
			bRet = true;
		 }
	
		return (bRet) ;
	}
	
	public void stopEPTZ()
	{
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				((BasicGLSurfaceView)m_playView).stopEPTZ();
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				((BasicSurfaceView)m_playView).stopEPTZ();
			}
		}
	}
	
	/**
	 * Native recording is stopped before the file is closed.
	 */
	public void stopRecord()
	{
		if (m_record != null)
		{
			DHPlayer.stopRecord(m_nativePlayer);
			m_record.closeRecord();
		}
	}

	public void translate(float x,  float y) 
	{
		if (m_playView != null)
		{
			if (m_playView instanceof BasicGLSurfaceView)
			{
				((BasicGLSurfaceView)m_playView).translate(x,y);
			}
			else if (m_playView instanceof BasicSurfaceView)
			{
				((BasicSurfaceView)m_playView).translate(x,y);
			}
		}
	}
	
	public void EnableImageScale(boolean bSwitch)
	{
		// Does nothing when no native player is open.
		if (0 != m_nativePlayer)
		{
			DHPlayer.setScaleImage(m_nativePlayer, bSwitch);
		}
	}
}
