/*
 * The action of a Raptor message, paired with a RaptorMessageType in RaptorMessage.
 */
package com.galtavik.rumor.client.raptormessagetypes;

public enum RaptorActionType {
	CONNECT,
	STATE,
	CREATE,
	DELETE,
	UPDATE,
	FORCE_DISCONNECT,
	FORCE_UNPUBLISH,
	OFFER,
	ANSWER,
	PRANSWER,
	CANDIDATE,
	SUBSCRIBE
}
