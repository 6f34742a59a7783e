package com.mm.android.avplaysdk;

import android.view.SurfaceView;

/**
 * Messages from a play view to its owner; nMsg 1 means the view ran out of memory.
 */
public interface IViewListener {
	void onViewMessage(int nMsg, SurfaceView view, int nArg);
}
