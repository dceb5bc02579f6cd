/*
 * Feeds RaptorMessage values through OpentokRumorMessageHandler.handleRaptorMessage and records
 * which IOpentokRumorClientHandler callback it makes. A dynamic proxy logs each call's method name
 * and arguments into calls. dispatch clears that log before each message and returns only the
 * first call, or null when none was made, so each check sees one message's effect. The tests map
 * the type and action pairs tried to their callbacks, check the values taken from the payload, and
 * check how the session id is drawn from the addresses.
 */
package com.galtavik.rumor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtavik.rumor.client.raptormessagetypes.RaptorActionType;
import com.galtavik.rumor.client.raptormessagetypes.RaptorMessage;
import com.galtavik.rumor.client.raptormessagetypes.RaptorMessageType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class OpentokRumorMessageHandlerTest {

	/** Each callback made, as its method name followed by its arguments. */
	private final List<List<Object>> calls = new ArrayList<List<Object>>();

	/**
	 * Built once per test instance around the proxy; each callback the handler makes runs invoke,
	 * which appends the name and arguments to calls and returns null.
	 */
	private final OpentokRumorMessageHandler dispatcher = new OpentokRumorMessageHandler(
			(IOpentokRumorClientHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { IOpentokRumorClientHandler.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							List<Object> call = new ArrayList<Object>();
							call.add(method.getName());
							call.addAll(Arrays.asList(args));
							calls.add(call);
							return null;
						}
					}));

	/**
	 * Pairs alternating arguments into a HashMap, so payload("id", "c1") gives {id=c1}; arguments
	 * must come in key-value pairs or the loop reads past the end.
	 */
	private static Map<String, Object> payload(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/**
	 * Returns the first callback only; any later ones stay in calls, so a test can still check the
	 * size.
	 */
	private List<Object> dispatch(String[] addresses, RaptorMessageType type, RaptorActionType action, Map<String, Object> payload) {
		calls.clear();
		dispatcher.handleRaptorMessage(addresses, new RaptorMessage(type, action, payload));
		return calls.isEmpty() ? null : calls.get(0);
	}

	@Test
	public void connectionCreatedReachesItsCallbackWithTheSessionId() {
		Map<String, Object> connection = payload("id", "c1");
		List<Object> call = dispatch(new String[] { "s1/connection" }, RaptorMessageType.CONNECTION, RaptorActionType.CREATE,
				payload("value", connection));

		// The session id s1 is the text before the slash in s1/connection, and the payload's value
		// map is passed on as given.
		assertEquals(Arrays.<Object>asList("opentokClientReceivedConnectionCreated", "s1", connection), call);
		// The message must cause exactly one callback.
		assertEquals(1, calls.size());
	}

	@Test
	public void eachTypeAndActionReachesItsCallback() {
		String[] addresses = { "s1/stream", "s1/connection" };
		Map<String, Object> stream = payload("serial", "st1");

		List<Object> call = dispatch(addresses, RaptorMessageType.RPC_RESPONSE, RaptorActionType.CONNECT,
				payload("sessionId", "s1", "connectSuccess", Boolean.TRUE, "reason", 7));
		// A connect response passes the first address whole, s1/stream, and then the sessionId,
		// success flag and reason from the payload.
		assertEquals(Arrays.<Object>asList("opentokClientReceivedSessionConnectResponse", "s1/stream", "s1", true, 7), call);

		call = dispatch(addresses, RaptorMessageType.RPC_RESPONSE, RaptorActionType.STATE, payload("key", "s9", "value", new HashMap<String, Object>()));
		// The state callback takes its id from the payload key, s9, not from the addresses; the
		// fourth argument is a SessionState built by the handler.
		assertEquals(Arrays.<Object>asList("opentokClientReceivedSessionState", "s1/stream", "s9"), call.subList(0, 3));
		assertTrue(call.get(3) instanceof SessionState);

		call = dispatch(addresses, RaptorMessageType.CONNECTION, RaptorActionType.DELETE, payload("value", stream));
		assertEquals(Arrays.<Object>asList("opentokClientReceivedConnectionDestroyed", "s1", stream), call);

		call = dispatch(addresses, RaptorMessageType.CONNECTIONCOUNT, RaptorActionType.UPDATE, payload("value", 3));
		assertEquals(Arrays.<Object>asList("opentokClientReceivedConnectionCountUpdate", "s1", 3), call);
		// The count may arrive as a number or as numeric text; both must reach the callback as an
		// Integer, so 12 is parsed from "12".
		call = dispatch(addresses, RaptorMessageType.CONNECTIONCOUNT, RaptorActionType.UPDATE, payload("value", "12"));
		assertEquals(Arrays.<Object>asList("opentokClientReceivedConnectionCountUpdate", "s1", 12), call);

		for (RaptorActionType action : new RaptorActionType[] { RaptorActionType.CREATE, RaptorActionType.DELETE }) {
			call = dispatch(addresses, RaptorMessageType.STREAM, action, payload("value", stream));
			assertEquals(action == RaptorActionType.CREATE ? "opentokClientReceivedStreamCreated" : "opentokClientReceivedStreamDestroyed", call.get(0));
			assertEquals("s1", call.get(1));
			// Stream callbacks get a StreamDescription whose id comes from the payload's serial
			// field.
			assertEquals("st1", ((StreamDescription) call.get(2)).getStreamId());
		}

		call = dispatch(addresses, RaptorMessageType.MODERATION, RaptorActionType.FORCE_DISCONNECT, payload("connectionId", "c1"));
		// Moderation callbacks take the connection id, plus the stream id for unpublish, from the
		// payload and get no session id.
		assertEquals(Arrays.<Object>asList("opentokClientReceivedForceDisconnect", "c1"), call);
		call = dispatch(addresses, RaptorMessageType.MODERATION, RaptorActionType.FORCE_UNPUBLISH, payload("connectionId", "c1", "streamId", "st1"));
		assertEquals(Arrays.<Object>asList("opentokClientReceivedForceUnpublish", "c1", "st1"), call);

		Map<String, Object> signal = payload("fromAddress", "s1/c2", "data", "hi");
		call = dispatch(addresses, RaptorMessageType.SIGNAL, RaptorActionType.CREATE, signal);
		// A signal passes the payload's fromAddress, the whole addresses array and the payload
		// itself.
		assertEquals(Arrays.<Object>asList("opentokClientReceivedSignalMessage", "s1/c2", addresses, signal), call);

		// Each JSEP action maps to a callback named opentokClientReceivedJSEP plus the second
		// spelling, so PRANSWER reaches opentokClientReceivedJSEPPRAnswerMessage.
		String[][] jsep = { { "OFFER", "Offer" }, { "ANSWER", "Answer" }, { "PRANSWER", "PRAnswer" }, { "CANDIDATE", "Candidate" }, { "SUBSCRIBE", "Subscribe" } };
		for (String[] pair : jsep) {
			call = dispatch(addresses, RaptorMessageType.JSEP, RaptorActionType.valueOf(pair[0]), signal);
			assertEquals("opentokClientReceivedJSEP" + pair[1] + "Message", call.get(0));
			assertEquals("s1/c2", call.get(1));
			// assertSame requires the very array and map objects to be handed on, not equal
			// copies.
			assertSame(addresses, call.get(2));
			assertSame(signal, call.get(3));
		}

		// archive and app state are only logged; an action a type does not know is dropped
		assertEquals(null, dispatch(addresses, RaptorMessageType.ARCHIVE, RaptorActionType.CREATE, payload()));
		assertEquals(null, dispatch(addresses, RaptorMessageType.APPSTATE, RaptorActionType.UPDATE, payload()));
		assertEquals(null, dispatch(addresses, RaptorMessageType.CONNECTION, RaptorActionType.UPDATE, payload("value", stream)));
	}

	@Test
	public void sessionIdIsTakenFromTheLastAddressWithASlash() {
		Map<String, Object> stream = payload("serial", "st1");

		// Of a/x/y and b/z the later address wins, giving b, while plain has no slash and is
		// passed over.
		List<Object> call = dispatch(new String[] { "a/x/y", "plain", "b/z" }, RaptorMessageType.STREAM, RaptorActionType.CREATE, payload("value", stream));
		assertEquals("b", call.get(1));
		// With only a/x holding a slash, its leading part a becomes the session id.
		call = dispatch(new String[] { "a/x", "plain" }, RaptorMessageType.CONNECTIONCOUNT, RaptorActionType.UPDATE, payload("value", 1));
		assertEquals("a", call.get(1));

		// with no such address a connection callback gets "", a stream message is dropped
		call = dispatch(new String[] { "plain" }, RaptorMessageType.CONNECTION, RaptorActionType.CREATE, payload("value", stream));
		assertEquals("", call.get(1));
		assertEquals(null, dispatch(new String[] { "plain" }, RaptorMessageType.STREAM, RaptorActionType.CREATE, payload("value", stream)));
		// a connect response needs a first address and passes it on as it is
		assertEquals(null, dispatch(new String[0], RaptorMessageType.RPC_RESPONSE, RaptorActionType.CONNECT, payload("sessionId", "s1")));
	}
}
