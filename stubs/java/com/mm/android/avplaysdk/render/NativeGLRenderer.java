// Stand-in for the GL side of the native renderer behind BasicGLSurfaceView, which is not part of
// this build. On each draw it takes the player's next picture from the decoder (DHPlayer's
// stand-in decodes pictures of one colour) and draws it by clearing the surface in that colour.
// It keeps the EPTZ zoom and pan the view asks for; a one-colour picture shows no difference.
package com.mm.android.avplaysdk.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class NativeGLRenderer implements GLSurfaceView.Renderer {
	private final BasicGLSurfaceView m_view;
	private volatile AVPlayer m_player = null;
	private volatile IViewListener m_viewListener = null;
	private volatile boolean m_bRender = true;
	private volatile boolean m_bStop = true;
	private boolean m_bEPTZ = false;
	private float m_fScale = 1.0F;
	private float m_fTranslateX = 0.0F;
	private float m_fTranslateY = 0.0F;
	private byte[] m_picture = null;
	private final int[] m_info = new int[3];
	private int m_nColor = 0; // of the picture on screen, RGB

	public NativeGLRenderer(BasicGLSurfaceView view) {
		m_view = view;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		if (m_bStop) {
			m_nColor = 0;
		} else if (m_bRender) {
			decode(true);
		}
		GLES20.glClearColor((m_nColor >> 16 & 0xFF) / 255.0F, (m_nColor >> 8 & 0xFF) / 255.0F,
				(m_nColor & 0xFF) / 255.0F, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	private synchronized void decode(boolean bRender) {
		AVPlayer player = m_player;
		if (player == null) {
			return;
		}
		if (m_picture == null) {
			m_picture = new byte[4];
		}
		int nRet = DHPlayer.decodeOneVideoFrame(player.getNativePlayer(), m_picture, m_info, bRender);
		if (nRet < 0) {
			try {
				m_picture = new byte[m_info[0] * m_info[1] * 4];
			} catch (OutOfMemoryError e) {
				m_picture = null;
				IViewListener listener = m_viewListener;
				if (listener != null) {
					listener.onViewMessage(1, m_view, 0);
				}
			}
		} else if (nRet > 0 && bRender) {
			m_nColor = (m_picture[0] & 0xFF) << 16 | (m_picture[1] & 0xFF) << 8 | (m_picture[2] & 0xFF);
		}
	}

	/** Takes the next picture without drawing it, while rendering is off. */
	public void onlyDecode() {
		if (!m_bStop) {
			decode(false);
		}
	}

	public void enableRender(boolean bEnable) {
		m_bRender = bEnable;
	}

	public void setPlayer(AVPlayer player) {
		m_player = player;
	}

	public void setViewListener(IViewListener listener) {
		m_viewListener = listener;
	}

	public void startRender() {
		m_bStop = false;
	}

	/** Returns at once: the player asks for the last draw after this. */
	public void stopRender() {
		m_bStop = true;
	}

	public synchronized void clear() {
		m_picture = null;
		m_nColor = 0;
	}

	/** The stand-in makes no GL objects, so there is nothing to delete. */
	public void deleteGLESHelp() {
	}

	public synchronized void startEPTZ() {
		m_bEPTZ = true;
	}

	public synchronized void stopEPTZ() {
		m_bEPTZ = false;
		setIdentity();
	}

	/** Zooms in by fScale, never out past the whole picture. */
	public synchronized void scale(float fScale) {
		if (m_bEPTZ) {
			m_fScale = Math.max(1.0F, m_fScale * fScale);
		}
	}

	public synchronized void translate(float fDx, float fDy) {
		if (m_bEPTZ) {
			m_fTranslateX += fDx;
			m_fTranslateY += fDy;
		}
	}

	public synchronized void setIdentity() {
		m_fScale = 1.0F;
		m_fTranslateX = 0.0F;
		m_fTranslateY = 0.0F;
	}

	public synchronized float getScale() {
		return m_fScale;
	}

	public synchronized float getTranslateX() {
		return m_fTranslateX;
	}

	public synchronized float getTranslateY() {
		return m_fTranslateY;
	}
}
