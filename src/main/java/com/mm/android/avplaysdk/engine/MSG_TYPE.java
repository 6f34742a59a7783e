package com.mm.android.avplaysdk.engine;

/** Kinds of message in the engine's queue. */
enum MSG_TYPE {
	MSG_TYPE_EXIT,
	MSG_TYPE_SEND_DATA,
}
