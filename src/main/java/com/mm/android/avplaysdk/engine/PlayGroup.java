package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;

/**
 * A player and the source the engine feeds it from.
 */
public class PlayGroup {
	private final AVPlayer m_player;
	private final DataSource m_dataSource;

	public PlayGroup(AVPlayer player, DataSource dataSource) {
		m_player = player;
		m_dataSource = dataSource;
	}

	AVPlayer getPlayer() {
		return m_player;
	}

	DataSource getDataSource() {
		return m_dataSource;
	}
}
