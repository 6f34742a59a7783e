package com.mm.android.avplaysdk.engine;

import com.mm.android.avplaysdk.AVPlayer;

/**
 * One request in the engine's queue: what to do, and for which player.
 */
class EngineMessage {
	AVPlayer playerFrom = null;
	MSG_TYPE eMsgType = MSG_TYPE.MSG_TYPE_SEND_DATA;

	// There is one engine, so the model is not kept.
	EngineMessage(EngineModel engineModel) {
	}
}
