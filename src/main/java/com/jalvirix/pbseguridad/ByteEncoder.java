package com.jalvirix.pbseguridad;

import android.util.Base64;

/**
 * Base64 for the registration post; the flags are android.util.Base64's (8 = URL_SAFE).
 */
class ByteEncoder {

	static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
