/*
 * Carries one untyped value as a config read result; callers must cast it.
 */
package com.mm.android.avnetsdk.param;

public class AV_OUT_Config {
	public Object value;
}
