/*
 * Holds an AuthType and a channel number in the field nChanneID.
 */
package com.mm.android.avnetsdk.param;

import com.mm.android.avnetsdk.protocolstack.AuthType;

public class AV_IN_QueryUserInfo {
	public AuthType authTpe;
	public int nChanneID;
}
