/*
 * Creates OpenGL ES 2.0 EGL contexts for the GL surface and destroys them.
 */
package com.mm.android.avplaysdk.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

class ContextFactory implements GLSurfaceView.EGLContextFactory {
	/**
	 * Attribute key for the client API version; it is paired with 2 below to request an ES 2.0
	 * context.
	 */
	private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

	public EGLContext createContext(EGL10 egl, EGLDisplay display,
			EGLConfig config) {
		int[] attrib_list2 = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		return egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT, attrib_list2);
	}

	public void destroyContext(EGL10 egl, EGLDisplay display,
			EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
}
