package com.mm.android.avnetsdk;

/**
 * What the app tells the SDK about its brand: the OEM string sent at login and the identifier that
 * login uses to keep out devices of another brand.
 */
public class LogicControler {
	// LoginRequest compares the OEM string, so it must never be null.
	public String oemString = "none";
	public String identifier = null;
	// Parsed with Boolean.parseBoolean: "true" turns the identifier check on.
	public String isIdentifier = null;
}
