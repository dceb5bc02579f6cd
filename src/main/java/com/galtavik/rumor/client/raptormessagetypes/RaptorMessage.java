/*
 * Bundles a message type, an action and a payload map, all set once in the constructor.
 */
package com.galtavik.rumor.client.raptormessagetypes;

import java.util.Map;

/**
 * A Raptor message: its type, its action and a payload of named values.
 */
public class RaptorMessage {

	private RaptorMessageType type;
	private RaptorActionType action;
	/**
	 * The map is kept as given, not copied, so changes made through it or through getPayload show
	 * in this message.
	 */
	private Map<String, Object> payload;

	public RaptorMessage(RaptorMessageType type, RaptorActionType action, Map<String, Object> payload) {
		this.type = type;
		this.action = action;
		this.payload = payload;
	}

	public RaptorMessageType getType() {
		return type;
	}

	public RaptorActionType getAction() {
		return action;
	}

	public Map<String, Object> getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "RaptorMessage[" + type + " " + action + " " + payload + "]";
	}
}
