package com.mm.android.avplaysdk;

/**
 * Keeps the last error of the play SDK for calls that return only a flag.
 */
public class AVErrorCenter {
	private static volatile int m_nLastError = 0;

	public static void put(int nError) {
		m_nLastError = nError;
	}
}
