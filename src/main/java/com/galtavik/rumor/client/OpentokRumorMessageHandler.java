/*
 * Routes each incoming RaptorMessage to one callback of the IOpentokRumorClientHandler delegate,
 * chosen first by the message type and then by its action. handleRaptorMessage is the single entry
 * point. Each private handler pulls its fields out of the payload map and the address list, then
 * calls the matching delegate method. Connection, count and stream messages take their session id
 * from an address containing "/", while moderation, signal and JSEP messages pass payload values
 * straight through. Unknown types and actions are logged rather than thrown, and setHandler
 * redirects every later message to the new delegate.
 */
package com.galtavik.rumor.client;

import com.galtavik.rumor.client.raptormessagetypes.RaptorActionType;
import com.galtavik.rumor.client.raptormessagetypes.RaptorMessage;
import com.galtavik.rumor.client.raptormessagetypes.RaptorMessageType;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpentokRumorMessageHandler {

	private static final Logger log = LoggerFactory.getLogger("opentok-signal");

	/**
	 * Read on each dispatch, so it must be non-null before any message arrives that reaches a
	 * callback.
	 */
	private IOpentokRumorClientHandler handler;


	public OpentokRumorMessageHandler(IOpentokRumorClientHandler handler) {
		this.handler = handler;
	}

	public IOpentokRumorClientHandler getHandler() { return handler; }
	public void setHandler(IOpentokRumorClientHandler handler) {
		this.handler = handler;
	}

	// Main Message dispatch routine
	public void handleRaptorMessage(String[] addresses, RaptorMessage message) {
		// toString is called before the switch, so a null message throws here and nothing is
		// dispatched.
		log.debug("handleRaptorMessage: " + message.toString());

		// handle the message by its type
		 switch(message.getType()) {
			 case RPC_RESPONSE:
				 handleRPCResponseMessage(addresses, message);
				 break;

			 case STREAM:
			 	handleStreamMessage(addresses, message);
			 	break;

			 // ARCHIVE and APPSTATE messages are logged and dropped, with no delegate call.
			 case ARCHIVE:
			 	log.warn("ARCHIVING IS NOT CURRENTLY IMPLEMENTED!");
			 	break;

		 	case CONNECTION:
		 		handleConnectionMessage(addresses, message);
		 		break;

		 	case APPSTATE:
		 		log.warn("APP STATE IS NOT CURRENTLY IMPLEMENTED!");
		 		break;

		 	case CONNECTIONCOUNT:
		 		handleConnectionCountMessage(addresses, message);
		 		break;

		 	case MODERATION:
		 		handleModerationMessage(addresses, message);
		 		break;

		 	case SIGNAL:
		 		handleSignalMessage(addresses, message);
		 		break;

		 	case JSEP:
		 		handleJSEPMessage(addresses, message);
		 		break;

			default:
				log.error("Invalid RaptorMessage type (" + message.getType() + ")");
				break;
		}
	}

	private void handleRPCResponseMessage(String[] addresses, RaptorMessage message) {
		switch(message.getAction()) {
			case CONNECT:
				String address;
				// Only the first address counts; with an empty array the address becomes "" and
				// the connect response is dropped without any callback.
				if(addresses.length > 0) {
					address = addresses[0];
				} else {
					address = "";
				}
				if(!address.equals("")) {
					// Payload values are cast directly: a missing key gives null, and a value of
					// another type throws ClassCastException.
					String sessionId = (String)message.getPayload().get("sessionId");
					Boolean connectSuccess = (Boolean)message.getPayload().get("connectSuccess");
					Integer reason = (Integer)message.getPayload().get("reason");
					handler.opentokClientReceivedSessionConnectResponse(address, sessionId, connectSuccess, reason);
				}
				break;

			case STATE:

				// the sessionId is read from the message key
				String sessionId = (String)message.getPayload().get("key");
				HashMap statePayload = (HashMap)message.getPayload().get("value");

				// an empty SessionState is passed on
				SessionState state = new SessionState();

				// Unlike CONNECT, a STATE response reaches the delegate even with no address,
				// passing "" in its place.
				handler.opentokClientReceivedSessionState(addresses.length > 0 ? addresses[0] : "", sessionId, state);
				return;


			default:
				log.warn("An RPC_RESPONSE message of action " + message.getAction() + " went unhandled.");
				break;
		}
	}

	private void handleConnectionMessage(String[] addresses, RaptorMessage message) {

		String sessionId = "";
		// The last address containing "/" wins; for {"abc/def", "xyz/1"} the id is "xyz". With no
		// such address the id stays "".
		for(int i = 0; i < addresses.length; i++) {
			if(addresses[i].indexOf("/") > -1) {
				sessionId = addresses[i].split("/")[0];
			}
		}
		Map<String, Object> connection = (Map) message.getPayload().get("value");

		switch(message.getAction()) {
			case CREATE:
				// Connection callbacks get the session id even when it is "", whereas stream
				// messages with no id are not passed on.
				handler.opentokClientReceivedConnectionCreated(sessionId, connection);
				break;
			case DELETE:
				handler.opentokClientReceivedConnectionDestroyed(sessionId, connection);
				break;
			default:
				log.error("Invalid CONNECTION message action " + message.getAction());
				break;
		}
	}

	// the sessionId is taken from the part of an address before the "/"
	private void handleConnectionCountMessage(String[] addresses, RaptorMessage message) {

		String sessionId = "";
		switch(message.getAction()) {
			case UPDATE:
				int connectionCount;

				// The session id follows the same rule as connection messages: the part before "/"
				// of the last address that has one.
				for(int i = 0; i < addresses.length; i++) {
					if(addresses[i].indexOf("/") > -1) {
						sessionId = addresses[i].split("/")[0];
					}
				}

				// The count may arrive as an Integer or as its decimal text, so "12" becomes 12.
				// Non-numeric text makes parseInt throw NumberFormatException, a missing value
				// throws NullPointerException at getClass, and any other type is logged with no
				// update sent.
				if(message.getPayload().get("value").getClass().equals(Integer.class)) {
					connectionCount = (Integer)message.getPayload().get("value");
				} else if(message.getPayload().get("value").getClass().equals(String.class)) {
					connectionCount = Integer.parseInt((String)message.getPayload().get("value"));
				} else {
					log.error("Invalid connectionCount value");
					return;
				}
				handler.opentokClientReceivedConnectionCountUpdate(sessionId, connectionCount);
				break;
			default:
				log.error("Invalid CONNECTIONCOUNT message action " + message.getAction());
				break;
		}
	}

	private void handleStreamMessage(String[] addresses, RaptorMessage message) {

		StreamDescription sd;
		String sessionId = "";
		for(int i = 0; i < addresses.length; i++) {
			if(addresses[i].indexOf("/") > -1) {
				sessionId = addresses[i].split("/")[0];
			}
		}

		// unchecked cast: the payload value is expected to be a map
		Object unsafeUncastedObject = message.getPayload().get("value");

		// getClass runs before the cast, so a missing "value" throws NullPointerException here.
		log.info("I'm about to make an unsafe cast with " + unsafeUncastedObject.getClass().getName());

		Map<String, Object> streamMap = (Map<String, Object>) unsafeUncastedObject;

		// the serial is used as the stream id
		sd = new StreamDescription((String)streamMap.get("serial"), "0");


		// validate the sessionID
		if(sessionId == null || sessionId.equals("")) {
			log.error("Unable to determine sessionId for stream message!");
		} else {
			switch(message.getAction()) {
				case CREATE:
					handler.opentokClientReceivedStreamCreated(sessionId, sd);
					break;
				case DELETE:
					handler.opentokClientReceivedStreamDestroyed(sessionId, sd);
					break;
				default:
					log.error("Invalid STREAM message action " + message.getAction());
					break;
			}
		}
	}

	private void handleModerationMessage(String[] addresses, RaptorMessage message) {
		switch(message.getAction()) {
			case FORCE_DISCONNECT:
				String connectionId = (String)message.getPayload().get("connectionId");
				// A null or empty connectionId only logs, so the delegate never sees a blank id.
				if(connectionId == null || connectionId.equals("")) {
					log.error("FORCE_DISCONNECT ERROR: connectionId must be provided");
				} else {
					handler.opentokClientReceivedForceDisconnect(connectionId);
				}
				break;

			case FORCE_UNPUBLISH:
				String connId = (String)message.getPayload().get("connectionId");
				String streamId = (String)message.getPayload().get("streamId");
				// The connection id is checked first, so when both ids are missing only the
				// connectionId error is logged.
				if(connId == null || connId.equals("")) {
					log.error("FORCE_UNPUBLISH ERROR: connectionId must be provided");
				} else if(streamId == null || streamId.equals("")) {
					log.error("FORCE_UNPUBLISH ERROR: streamId must be provided");
				} else {
					handler.opentokClientReceivedForceUnpublish(connId, streamId);
				}
				break;
			default:
				log.error("Invalid MODERATION message action " + message.getAction());
				break;
		}
	}

	private void handleSignalMessage(String[] addresses, RaptorMessage message) {
		// SIGNAL has no action switch: every signal goes to the delegate with the full payload and
		// the original addresses, and fromAddress is null if absent.
		String fromAddress = (String)message.getPayload().get("fromAddress");
		handler.opentokClientReceivedSignalMessage(fromAddress, addresses, message.getPayload());
	}

	private void handleJSEPMessage(String[] addresses, RaptorMessage message) {
		// fromAddress is read before the switch, so it is read even for actions that only end up
		// logged.
		String fromAddress = (String)message.getPayload().get("fromAddress");
		switch(message.getAction()) {

			case OFFER:
				handler.opentokClientReceivedJSEPOfferMessage(fromAddress, addresses, message.getPayload());
				break;
			case ANSWER:
				handler.opentokClientReceivedJSEPAnswerMessage(fromAddress, addresses, message.getPayload());
				break;
			case PRANSWER:
				handler.opentokClientReceivedJSEPPRAnswerMessage(fromAddress, addresses, message.getPayload());
				break;
			case CANDIDATE:
				handler.opentokClientReceivedJSEPCandidateMessage(fromAddress, addresses, message.getPayload());
				break;
			case SUBSCRIBE:
				handler.opentokClientReceivedJSEPSubscribeMessage(fromAddress, addresses, message.getPayload());
				break;
			default:
				log.error("Invalid JSEP message action " + message.getAction());
				break;
		}

	}
}
