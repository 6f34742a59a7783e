package com.mm.android.avnetsdk;

// Body of CManager's heartbeat thread.
class HeartbeatTask implements Runnable {
	private final CManager owner;

	HeartbeatTask(CManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.runHeartbeat();
	}
}
