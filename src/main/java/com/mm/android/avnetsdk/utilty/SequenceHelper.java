package com.mm.android.avnetsdk.utilty;

import java.util.concurrent.atomic.AtomicInteger;

/** Ids that tie a reply to its request; each call gives a new one, from any thread. */
public class SequenceHelper {
	private static final AtomicInteger s_nextID = new AtomicInteger(0);

	public static int getNextID() {
		int id = s_nextID.incrementAndGet();
		// Stay positive after wrap-around; 0 is what the reply matcher reads when no id is found.
		while (id <= 0) {
			s_nextID.compareAndSet(id, 0);
			id = s_nextID.incrementAndGet();
		}
		return id;
	}
}
