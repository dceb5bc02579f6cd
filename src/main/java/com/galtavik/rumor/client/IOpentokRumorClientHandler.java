/*
 * Receives Raptor session events already split by message type and action, one method each.
 * Sessions, connections and streams are named by string ids or given as objects, and the rest is
 * passed as payload maps.
 */
package com.galtavik.rumor.client;

import java.util.Map;

/**
 * The typed callbacks OpentokRumorMessageHandler makes, one per Raptor message type and action.
 */
public interface IOpentokRumorClientHandler {

	void opentokClientReceivedSessionConnectResponse(String address, String sessionId, Boolean connectSuccess, Integer reason);

	void opentokClientReceivedSessionState(String address, String sessionId, SessionState state);

	/**
	 * Connections come as raw maps, unlike streams, which come as StreamDescription objects.
	 */
	void opentokClientReceivedConnectionCreated(String sessionId, Map<String, Object> connection);

	void opentokClientReceivedConnectionDestroyed(String sessionId, Map<String, Object> connection);

	void opentokClientReceivedConnectionCountUpdate(String sessionId, int connectionCount);

	void opentokClientReceivedStreamCreated(String sessionId, StreamDescription stream);

	void opentokClientReceivedStreamDestroyed(String sessionId, StreamDescription stream);

	void opentokClientReceivedForceDisconnect(String connectionId);

	void opentokClientReceivedForceUnpublish(String connectionId, String streamId);

	/**
	 * The signal and JSEP methods each get the sender's address, the addresses the message was
	 * sent to, and the message's payload map.
	 */
	void opentokClientReceivedSignalMessage(String fromAddress, String[] addresses, Map<String, Object> payload);

	void opentokClientReceivedJSEPOfferMessage(String fromAddress, String[] addresses, Map<String, Object> payload);

	void opentokClientReceivedJSEPAnswerMessage(String fromAddress, String[] addresses, Map<String, Object> payload);

	void opentokClientReceivedJSEPPRAnswerMessage(String fromAddress, String[] addresses, Map<String, Object> payload);

	void opentokClientReceivedJSEPCandidateMessage(String fromAddress, String[] addresses, Map<String, Object> payload);

	void opentokClientReceivedJSEPSubscribeMessage(String fromAddress, String[] addresses, Map<String, Object> payload);
}
