package com.galtavik.rumor.client;

/**
 * The state of a session as sent in an RPC_RESPONSE STATE message. OpentokRumorMessageHandler
 * passes it on empty.
 */
public class SessionState {
}
