package com.mm.android.avplaysdk;

/**
 * A view a player draws into. The player's render timer calls render() once a frame.
 */
public interface IPlayView {
	void enableRender(boolean bEnable);

	boolean getEnableRender();

	void render();

	void setFrameMode(boolean bFrameMode);

	void setPlayer(AVPlayer player);

	boolean start();

	boolean stop();
}
