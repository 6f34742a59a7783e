/*
 * Holds a raw, untyped Capabilities list that starts empty rather than null.
 */
package com.mm.android.avnetsdk.param;

import java.util.List;
import java.util.ArrayList;

public class AV_OUT_ConfigCaps {
	public List Capabilities = new ArrayList();
}
