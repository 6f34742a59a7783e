package com.mm.android.avplaysdk;

/**
 * Flow control for the source of a stream: told how much data, in ms, is still waiting to be
 * played once the player runs low on it.
 */
public interface IInputDataListener {
	void notifyInputData(int nBufRemain);
}
