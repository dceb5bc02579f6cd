/*
 * Runs a real RumorRelayServer on a free localhost port and drives RumorClient instances against
 * it, checking which handler callbacks fire and what connection status results for relaying,
 * client disconnect, server shutdown, refused connections and a handler that throws. Each Recorder
 * queues the callbacks it receives, so a test can wait for them in order with a timeout. The port
 * reaches the clients through the rumor.port system property, which is set before each test and
 * cleared after it. The server field lets the teardown close whatever server a test left running.
 */
package com.galtavik.rumor.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtavik.rumor.client.RumorClient.RumorClientConnectionStatus;
import com.galtavik.rumor.client.message.Message;
import com.galtavik.rumor.server.RumorRelayServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.session.DummySession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RumorClientTest {

	/** Records the callbacks a client makes, in order. */
	static class Recorder implements IRumorClientHandler {
		/**
		 * Connection callbacks go here as words and messages go to their own queue, so a test can
		 * check one without consuming the other.
		 */
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

		public void rumorClientConnected(RumorClient client) { events.add("connected"); }
		public void rumorClientMessageReceived(RumorClient client, Message message) { messages.add(message); }
		public void rumorClientDisconnected(RumorClient client) { events.add("disconnected"); }
		public void rumorClientConnectionFailed(RumorClient client) { events.add("failed"); }

		/**
		 * Waits up to 5 s for the next event and returns null on timeout, which then fails the
		 * assertEquals that compares it.
		 */
		String next() throws InterruptedException { return events.poll(5, TimeUnit.SECONDS); }
	}

	private RumorRelayServer server;
	private int port;

	@Before
	public void freePort() throws Exception {
		// Port 0 lets the system choose a free port; the probe is closed right away so the server
		// can bind the same port.
		ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		port = probe.getLocalPort();
		probe.close();
		// Clients are built with only a host name, so this property is set before any test creates
		// one.
		System.setProperty("rumor.port", String.valueOf(port));
	}

	@After
	public void stopServer() {
		System.clearProperty("rumor.port");
		// Null when the test started no server or closed its own, as
		// serverCloseIsReportedAsAFailure does.
		if (server != null) {
			server.close();
		}
	}

	private RumorClient connected(Recorder recorder) throws Exception {
		RumorClient client = new RumorClient(recorder, "localhost");
		client.connect();
		// The callback can come after connect returns, so the test waits for it before checking
		// isConnected.
		assertEquals("connected", recorder.next());
		assertTrue(client.isConnected());
		return client;
	}

	@Test
	public void messageSentByOneClientReachesTheOther() throws Exception {
		server = new RumorRelayServer(port);
		Recorder sender = new Recorder();
		Recorder receiver = new Recorder();
		RumorClient a = connected(sender);
		RumorClient b = connected(receiver);

		a.sendMessage(new Message(new String[] { "s1/connection", "s1/stream" }, "{\"x\":1}".getBytes(StandardCharsets.UTF_8)));

		// Returns null after 5 s if nothing arrives, and the next line then throws.
		Message got = receiver.messages.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(new String[] { "s1/connection", "s1/stream" }, got.getAddresses());
		assertEquals("{\"x\":1}", new String(got.getPayload(), StandardCharsets.UTF_8));
		// The relay must not echo a message back to its sender; 200 ms without one is taken as
		// proof.
		assertNull(sender.messages.poll(200, TimeUnit.MILLISECONDS));
		a.disconnect();
		b.disconnect();
	}

	@Test
	public void disconnectEndsCleanlyWithoutAFailureReport() throws Exception {
		server = new RumorRelayServer(port);
		Recorder recorder = new Recorder();
		RumorClient client = connected(recorder);

		client.disconnect();

		assertEquals("disconnected", recorder.next());
		assertFalse(client.isConnected());
		assertEquals(RumorClientConnectionStatus.RumorClientConnectionStatusDisconnected, client.connectionStatus);
		// No second callback, such as a failure report, may follow the disconnect within 500 ms.
		assertNull(recorder.events.poll(500, TimeUnit.MILLISECONDS));
	}

	@Test
	public void serverCloseIsReportedAsAFailure() throws Exception {
		server = new RumorRelayServer(port);
		Recorder recorder = new Recorder();
		RumorClient client = connected(recorder);

		server.close();
		// Cleared so stopServer does not close it a second time.
		server = null;

		assertEquals("failed", recorder.next());
		// isConnected may still be true when the failure callback fires, so this polls up to 50 ×
		// 20 ms = 1 s and then checks the status either way.
		for (int i = 0; i < 50 && client.isConnected(); i++) {
			Thread.sleep(20);
		}
		assertEquals(RumorClientConnectionStatus.RumorClientConnectionStatusFailed, client.connectionStatus);
	}

	@Test
	public void refusedConnectionIsReportedAsAFailure() throws Exception {
		// No server is started, so nothing listens on the probed port and the connection is
		// refused.
		Recorder recorder = new Recorder();
		RumorClient client = new RumorClient(recorder, "localhost");
		client.connect();
		assertEquals("failed", recorder.next());
		assertEquals(RumorClientConnectionStatus.RumorClientConnectionStatusFailed, client.connectionStatus);
		client.disconnect();
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> void raise(Throwable t) throws T {
		throw (T) t;
	}

	@Test
	public void ioErrorClosesTheSessionAndIsReportedAsAFailure() throws Exception {
		server = new RumorRelayServer(port);
		Recorder failing = new Recorder() {
			@Override
			public void rumorClientMessageReceived(RumorClient client, Message message) {
				// The IOException is raised while the client handles an incoming message and must
				// come back as rumorClientConnectionFailed.
				RumorClientTest.<RuntimeException>raise(new IOException("read failed"));
			}
		};
		RumorClient sender = connected(new Recorder());
		RumorClient client = connected(failing);

		sender.sendMessage(new Message(new String[] { "s1/connection" }, new byte[] { 1 }));

		assertEquals("failed", failing.next());
		// a late error after disconnect, when the connection is gone, is only logged
		sender.disconnect();
		sender.exceptionCaught(new DummySession(), new IOException("late"));
		client.disconnect();
	}
}
