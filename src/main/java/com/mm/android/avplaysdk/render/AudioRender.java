/*
 * Plays PCM audio through an AudioTrack. inputData gathers incoming bytes into a staging buffer
 * and turns each run of at least 4096 bytes into one chunk on a shared list. A dedicated thread
 * started by playSound moves chunks off that list and writes them to the track. stopSound ends the
 * thread and releases the track, and playSound calls it first so each start begins with a fresh
 * track and thread.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AudioRender implements Runnable {
	private static final int MAX_SMOOTH_BUF_LEN = 5120;
	/**
	 * Staging threshold: once this many bytes have gathered, they are queued as one chunk.
	 */
	private static final int MAX_SMOOTH_AUDIO_LEN = 4096;
	private Thread m_audioPlayThread;
	private volatile boolean m_bStop = false;

	/**
	 * Staging area that inputData appends to at m_nCurAudioLen. stopSound sets it to null and the
	 * next inputData allocates it again.
	 */
	private byte[] m_smoothBuf = new byte[10240];
	private int m_nCurAudioLen = 0;
	private int m_nBufSize = 0;

	private AudioTrack m_audioTrack = null;
	/**
	 * Chunks waiting for playback, shared with the playback thread and guarded by the list's own
	 * monitor.
	 */
	private List m_lstAudioData = new ArrayList();

	public void clearBuffer() {
		synchronized (m_lstAudioData) {
			m_lstAudioData.clear();
		}
	}

	public short getVolume() {
		return 0;
	}

	/**
	 * Returns -1 when no track exists, otherwise 0. For example, 3000 bytes followed by 1500 bytes
	 * gives 4500, which is at least 4096, so a 4500-byte copy is queued and the count resets.
	 */
	public int inputData(byte[] data, int offset, int nLen) {
		if (m_audioTrack == null)
			return -1;

		if (m_smoothBuf == null)
			m_smoothBuf = new byte[10240];

		System.arraycopy(data, offset, m_smoothBuf, m_nCurAudioLen, nLen);
		m_nCurAudioLen += nLen;

		if (m_nCurAudioLen >= MAX_SMOOTH_AUDIO_LEN) {
			byte[] bytData = new byte[m_nCurAudioLen];
			System.arraycopy(m_smoothBuf, 0, bytData, 0, m_nCurAudioLen);
			synchronized (m_lstAudioData) {
				// When more than five chunks are waiting, the whole backlog is dropped before
				// adding. The list therefore never holds more than six chunks.
				if (m_lstAudioData.size() > 5) {
					m_lstAudioData.clear();
				}
				m_lstAudioData.add(bytData);
				m_nCurAudioLen = 0;
			}
		}
		return 0;
	}

	/**
	 * nAudioType 2 selects stereo; any other value means mono. bit must be 8 or 16. Any other
	 * width returns false before the current track is touched.
	 */
	public boolean playSound(int nAudioType, int bit, int samplinrate) {
		boolean bRet = false;
		int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int nAudoFormat = AudioFormat.ENCODING_PCM_16BIT;

		if (nAudioType == 1)
			nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else if (nAudioType == 2) {
			nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		}
		if (bit == 8)
			nAudoFormat = AudioFormat.ENCODING_PCM_8BIT;
		else if (bit != 16) {
			return false;
		}
		stopSound();

		// The track buffer is four times the platform minimum for this rate, channel layout and
		// encoding.
		m_nBufSize = AudioTrack.getMinBufferSize(samplinrate, nChannelConfig,
				nAudoFormat) * 4;

		m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplinrate,
				nChannelConfig, nAudoFormat, m_nBufSize, AudioTrack.MODE_STREAM);
		try {
			m_audioTrack.play();
			bRet = true;
			m_bStop = false;
			m_lstAudioData.clear();
			m_nCurAudioLen = 0;
			// stopSound sets the thread to null, so each start gets a new Thread. A Thread object
			// cannot be started twice.
			if (m_audioPlayThread == null) {
				m_audioPlayThread = new Thread(this);
			}
			m_audioPlayThread.start();
		} catch (Exception e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Moves all queued chunks into a local list while holding the lock, then writes them with the
	 * lock released. This way a blocking AudioTrack.write never stalls inputData. It sleeps 5 ms
	 * when nothing was queued.
	 */
	public void run() {
		boolean bWait;
		List lstBuffer = new ArrayList();
		while (!m_bStop) {
			synchronized (m_lstAudioData) {
				bWait = m_lstAudioData.size() == 0;
				lstBuffer.clear();
				Iterator it = m_lstAudioData.iterator();
				while (it.hasNext())
					lstBuffer.add(it.next());

				m_lstAudioData.clear();
			}
			if (bWait) {
				try {
					Thread.sleep(5L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			while ((!m_bStop) && (lstBuffer.size() != 0)) {
				byte[] data = (byte[]) lstBuffer.get(0);
				lstBuffer.remove(0);
				if (m_bStop) {
					break;
				}
				m_audioTrack.write(data, 0, data.length);
			}
		}
	}

	public boolean setVolume(short nVolume) {
		return true;
	}

	/**
	 * Returns true only when a track existed and both stop and release succeeded. The wait for the
	 * playback thread is bounded at 4000 ms.
	 */
	public boolean stopSound()
	{
	    boolean bRet = false;
	    if (this.m_audioTrack != null) {
	      if (this.m_audioPlayThread != null) {
	        try {
	          this.m_bStop = true;
	          this.m_audioPlayThread.join(4000L);
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	        }
	      }
	      
	      if ((this.m_audioPlayThread != null) && (this.m_audioPlayThread.isAlive()))
	      {
	        // Stopping the track below ends a write the thread is blocked in.
	        this.m_audioPlayThread.interrupt();
	        Log.d("stop", "m_audioPlayThread join failed so interrupt:");
	      }
	      
	      this.m_audioPlayThread = null;
	      try {
	        this.m_audioTrack.stop();
	        this.m_audioTrack.release();
	        this.m_audioTrack = null;
	        this.m_lstAudioData.clear();
	        this.m_nCurAudioLen = 0;
	        this.m_smoothBuf = null;
	      } catch (Exception e) {
	        e.printStackTrace();
	        // On failure the track reference is still dropped, so a later playSound builds a new
	        // one.
	        this.m_bStop = true;
	        this.m_audioTrack = null;
	        this.m_lstAudioData.clear();
	        return bRet;
	      }
	      bRet = true;
	      System.gc();
	    }
	    return bRet;
	}
}
