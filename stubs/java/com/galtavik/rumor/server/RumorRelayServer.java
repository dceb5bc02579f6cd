/*
 * Stand-in for the Rumor messaging server that RumorClient reaches on port 5560, which cannot be
 * had. A MINA acceptor on localhost with the client's MessageCodecFactory that relays each message
 * it receives, as it is, to every other connected client.
 * Run: main(String[]) with the port to listen on.
 */
package com.galtavik.rumor.server;

import com.galtavik.rumor.client.message.MessageCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class RumorRelayServer extends IoHandlerAdapter {

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();

	public RumorRelayServer(int port) throws IOException {
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("localhost", port));
	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		for (IoSession other : acceptor.getManagedSessions().values()) {
			if (other != session) {
				other.write(message);
			}
		}
	}

	/** Closes every client connection and stops listening. */
	public void close() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		new RumorRelayServer(port);
		System.out.println("Rumor relay listening on localhost:" + port);
	}
}
