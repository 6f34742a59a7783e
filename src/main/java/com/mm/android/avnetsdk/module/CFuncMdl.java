package com.mm.android.avnetsdk.module;

import com.mm.android.avnetsdk.module.device.CDevice;
import com.mm.android.avnetsdk.operate.COperate;

/**
 * Base of the SDK's modules: sends an operation on a device and waits for its reply.
 */
public class CFuncMdl {

	/**
	 * Returns 0 when the reply arrived within timeOut ms (0 = send only), else non-zero.
	 */
	public int pushOperate(CDevice device, COperate op, int timeOut) {
		if (device == null || op == null) {
			return -1;
		}
		return device.pushOperate(op, timeOut);
	}
}
