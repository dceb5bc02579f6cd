/*
 * Runs the relay round trip outside JUnit: it takes a port from the arguments or the system,
 * starts the server, connects two clients that share one handler, and has one send a message to
 * the other. The CountDownLatch carries the arrival from the handler's thread to main, and the
 * exit status reports whether the message came within 5 s.
 */
package com.galtavik.rumor.client;

import com.galtavik.rumor.client.message.Message;
import com.galtavik.rumor.server.RumorRelayServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * README example: starts the messaging stand-in on a free localhost port (or the port given as the
 * first argument), connects two RumorClients to it, sends a message from one and prints it as the
 * other receives it.
 */
public class RumorExample {

	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			// Port 0 lets the system choose; the socket is closed at once so the server can bind
			// that port.
			ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
			port = probe.getLocalPort();
			probe.close();
		}
		RumorRelayServer server = new RumorRelayServer(port);
		// Set after the server starts but before either client is created.
		System.setProperty("rumor.port", String.valueOf(port));

		final CountDownLatch received = new CountDownLatch(1);
		IRumorClientHandler handler = new IRumorClientHandler() {
			public void rumorClientConnected(RumorClient client) {
				// Both clients share this handler, so each connection prints its own line.
				System.out.println("connected to " + client.getMessagingServerHostname() + ":" + System.getProperty("rumor.port"));
			}
			public void rumorClientMessageReceived(RumorClient client, Message message) {
				System.out.println("received " + message + ": " + new String(message.getPayload(), StandardCharsets.UTF_8));
				received.countDown();
			}
			public void rumorClientDisconnected(RumorClient client) {
				System.out.println("disconnected");
			}
			public void rumorClientConnectionFailed(RumorClient client) {
				System.out.println("connection failed");
			}
		};
		RumorClient alice = new RumorClient(handler, "localhost");
		RumorClient bob = new RumorClient(handler, "localhost");
		alice.connect();
		bob.connect();
		// Sending starts only once both clients report isConnected, polled every 10 ms.
		while (!alice.isConnected() || !bob.isConnected()) {
			Thread.sleep(10);
		}

		alice.sendMessage(new Message(new String[] { "session1/bob" }, "hello from alice".getBytes(StandardCharsets.UTF_8)));
		boolean ok = received.await(5, TimeUnit.SECONDS);

		alice.disconnect();
		bob.disconnect();
		server.close();
		System.out.println(ok ? "message exchanged" : "no message arrived");
		// Exit status 0 when the message arrived, 1 when the latch timed out.
		System.exit(ok ? 0 : 1);
	}
}
