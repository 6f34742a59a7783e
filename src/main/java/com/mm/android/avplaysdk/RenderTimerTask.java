package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.engine.EngineModel;

import java.util.TimerTask;

/**
 * One tick of a player's render timer, at the frame rate times the speed.
 */
class RenderTimerTask extends TimerTask {
	private final AVPlayer m_player;

	RenderTimerTask(AVPlayer player) {
		m_player = player;
	}

	@Override
	public void run() {
		// Paused or frame-by-frame players draw nothing here (playOneFrame draws those), and a talk
		// player has no view.
		if (m_player.m_ePlayStatus == AVPlayer.PLAY_STATUS.PS_PLAY && !m_player.m_byFrame
				&& m_player.m_playView != null) {
			m_player.m_playView.render();
		}
		// Drawing takes frames from the native player, so each tick asks the engine to top it up
		// from its data source; the engine skips players it does not feed.
		EngineModel.instance().notifySendData(m_player);
	}
}
