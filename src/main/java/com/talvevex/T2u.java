/*
 * Declares static native functions whose bodies live in the t2u native library, which is loaded
 * when the class initializes.
 */
package com.talvevex;

public class T2u {
	public static native int Status();
	public static native int AddPort(String dll, char id, char family); 
	public static native void DelPort(char id);
	public static native void Exit();
	public static native int Query(String id);
	public static native int PortStatus(char id);

	static {
		// This runs once at class initialization, before any of the native methods above can be
		// called.
		System.loadLibrary("t2u");
    }	
	
}
