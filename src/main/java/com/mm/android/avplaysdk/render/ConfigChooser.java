/*
 * Picks an EGL config for an OpenGL ES 2 surface. It queries eglChooseConfig twice, first for the
 * number of matches and then for the configs themselves. It then returns the first config whose
 * red, green, blue and alpha sizes equal the requested ones and whose depth and stencil sizes are
 * at least the requested ones, or null if none does.
 */
package com.mm.android.avplaysdk.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	protected int mRedSize;
	protected int mGreenSize;
	protected int mBlueSize;
	protected int mAlphaSize;
	protected int mDepthSize;
	protected int mStencilSize;
	/**
	 * EGL_RENDERABLE_TYPE bit for OpenGL ES 2.0, used to restrict the initial query.
	 */
	private static int EGL_OPENGL_ES2_BIT = 4;
	/**
	 * Asks for at least 8 bits per colour channel and no alpha minimum. Alpha and exact sizes are
	 * checked later in the second chooseConfig.
	 */
	private static int[] s_configAttribs2 = { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
			EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

	/**
	 * One-element out-parameter reused by every attribute lookup.
	 */
	private int[] mValue = new int[1];

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		this.mRedSize = r;
		this.mGreenSize = g;
		this.mBlueSize = b;
		this.mAlphaSize = a;
		this.mDepthSize = depth;
		this.mStencilSize = stencil;
	}

	/**
	 * Returns defaultValue when the attribute query fails, so a failed depth query reads as 0.
	 */
	private int findConfigAttrib(EGL10 egl, EGLDisplay display,
			EGLConfig config, int attribute, int defaultValue) {
		if (egl.eglGetConfigAttrib(display, config, attribute, this.mValue)) {
			return this.mValue[0];
		}
		return defaultValue;
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// With a null config array, this call only fills num_config with the match count.
		egl.eglChooseConfig(display, s_configAttribs2, null, 0, num_config);

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new IllegalArgumentException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs,
				num_config);

		return chooseConfig(egl, display, configs);
	}

	/**
	 * With (8,8,8,8,0,0), an 8/8/8 config with 0 alpha is skipped, while one with 24-bit depth
	 * passes because 24 ≥ 0.
	 */
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs) {
		for (EGLConfig config : configs) {
			int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
			int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
			if ((d < this.mDepthSize) || (s < this.mStencilSize)) {
				continue;
			}

			int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
			int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
			int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
			int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
			if ((r == this.mRedSize) && (g == this.mGreenSize)
					&& (b == this.mBlueSize) && (a == this.mAlphaSize)) {
				return config;
			}
		}
		return null;
	}
}
