/*
 * Wraps GLSurfaceView as an IPlayView that hands drawing to a NativeGLRenderer. init builds that
 * renderer, sets up an RGBA8888 OpenGL ES 2 surface and selects on-demand rendering. Most other
 * calls are delegated to the renderer. enableRender, setPlayer, start, stop and uninit dereference
 * the renderer without a null check, so they need init to have succeeded. The scale and translate
 * getters return -1 before init.
 */
package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.mm.android.avplaysdk.AVErrorCenter;
import com.mm.android.avplaysdk.AVPlayer;
import com.mm.android.avplaysdk.IPlayView;
import com.mm.android.avplaysdk.IViewListener;

public class BasicGLSurfaceView extends GLSurfaceView implements
		IPlayView {
	private NativeGLRenderer m_glRender = null;
	/**
	 * When false, render() asks the renderer to decode only, with no redraw.
	 */
	private boolean m_bRender = true;

	public BasicGLSurfaceView(Context context) {
		super(context);
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableRender(boolean bEnabled) {
		this.m_bRender = bEnabled;
		this.m_glRender.enableRender(bEnabled);
	}

	public boolean getEnableRender() {
		return this.m_bRender;
	}

	public GLSurfaceView.Renderer getRenderer() {
		return this.m_glRender;
	}

	public float getScale() {
		if (this.m_glRender != null) {
			return this.m_glRender.getScale();
		}
		return -1.0F;
	}

	public float getTranslateX() {
		if (this.m_glRender != null) {
			return this.m_glRender.getTranslateX();
		}
		return -1.0F;
	}

	public float getTranslateY() {
		if (this.m_glRender != null) {
			return this.m_glRender.getTranslateY();
		}
		return -1.0F;
	}

	public boolean init(IViewListener listner) {
		boolean bRet = false;
		// A null listener records error -4 in AVErrorCenter and returns false without creating the
		// renderer.
		if (listner == null) {
			AVErrorCenter.put(-4);
		} else {
			// The surface format matches the 8/8/8/8 colour sizes the config chooser below
			// requires exactly.
			getHolder().setFormat(PixelFormat.RGBA_8888);

			setEGLContextFactory(new ContextFactory());
			setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 0, 0));

			this.m_glRender = new NativeGLRenderer(this);

			setRenderer(this.m_glRender);
			// In this mode a frame is drawn only after requestRender(), which render() issues for
			// each frame.
			setRenderMode(RENDERMODE_WHEN_DIRTY);
			this.m_glRender.setViewListener(listner);
			bRet = true;
		}
		return bRet;
	}

	public void render() {
		if (this.m_bRender)
			requestRender();
		else
			this.m_glRender.onlyDecode();
	}

	public void scale(float fScale) {
		if (this.m_glRender != null)
			this.m_glRender.scale(fScale);
	}

	public void setFrameMode(boolean bFrameMode) {
	}

	public void setIdentity() {
		if (this.m_glRender != null)
			this.m_glRender.setIdentity();
	}

	public void setPlayer(AVPlayer player) {
		this.m_glRender.setPlayer(player);
	}

	public boolean start() {
		this.m_glRender.startRender();
		return true;
	}

	public void startEPTZ() {
		if (this.m_glRender != null)
			this.m_glRender.startEPTZ();
	}

	public boolean stop() {
		this.m_glRender.stopRender();
		return true;
	}

	public void stopEPTZ() {
		if (this.m_glRender != null)
			this.m_glRender.stopEPTZ();
	}

	public void translate(float fDx, float fDy) {
		if (this.m_glRender != null)
			this.m_glRender.translate(fDx, fDy);
	}

	public void uninit() {
		this.m_glRender.clear();
		this.m_glRender.deleteGLESHelp();
	}
}
