package com.mm.android.tplayer;

/**
 * A flag that waiters test after wait(); callers wait and notify on the Event object itself, under
 * its monitor.
 */
public class Event {
	public volatile boolean bSet;

	public Event(boolean initiallySet) {
		bSet = initiallySet;
	}

	public void setEvent() {
		bSet = true;
	}

	public void resetEvent() {
		bSet = false;
	}
}
