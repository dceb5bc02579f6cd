/*
 * The type of a Raptor message; RaptorMessage pairs it with an action.
 */
package com.galtavik.rumor.client.raptormessagetypes;

public enum RaptorMessageType {
	RPC_RESPONSE,
	STREAM,
	ARCHIVE,
	CONNECTION,
	APPSTATE,
	CONNECTIONCOUNT,
	MODERATION,
	SIGNAL,
	JSEP
}
