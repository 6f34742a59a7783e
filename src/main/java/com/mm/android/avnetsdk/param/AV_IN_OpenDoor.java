/*
 * Holds a single target string and nothing else.
 */
package com.mm.android.avnetsdk.param;

public class AV_IN_OpenDoor {
	public String target;
}
