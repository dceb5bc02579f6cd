package com.galtavik.rumor.client;

import com.galtavik.rumor.client.message.Message;
import com.galtavik.rumor.client.message.MessageCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Holds one MINA socket session to the messaging server on port 5560 and reports connection events
 * and received messages to its IRumorClientHandler.
 */
public class RumorClient implements IoHandler{

	private static final Logger log = LoggerFactory.getLogger("opentok-signal");

	private static final int CONNECT_TIMEOUT = 3000;

	// Rumor server port: the system property rumor.port, read as each client is made, else 5560
	private final int PORT = Integer.getInteger("rumor.port", 5560);

	private SocketConnector socket;
	private IoSession connection;

	private int connectionAttempt;

	private int currentServerIndex = 0;

	// delegate
	private IRumorClientHandler handler;

	// hostname of the messaging server to connect to
	private String messagingServer;

	private String host;
	public RumorClientConnectionStatus connectionStatus;

	/**
	 * A null status, before connect is first called, counts as not connected, like every status
	 * other than Connected.
	 */
	public boolean isConnected() {
		boolean rv = false;
		if (RumorClientConnectionStatus.RumorClientConnectionStatusConnected == connectionStatus) {
			rv = true;
		}
		return rv;
	}

	public enum RumorClientConnectionStatus {
		RumorClientConnectionStatusDisconnected,
		RumorClientConnectionStatusConnecting,
		RumorClientConnectionStatusConnected,
		RumorClientConnectionStatusFailed
	}

	public RumorClient(IRumorClientHandler handler, String messagingServer) {
		this.handler = handler;
		this.messagingServer = messagingServer;
		setupConnector();
	}

	private void setupConnector() {
		try {
			socket = new NioSocketConnector();
			socket.setConnectTimeoutMillis(CONNECT_TIMEOUT);
			// 1024 * 1024 * 1000 = 1,048,576,000 bytes, about 1000 MiB.
			socket.getSessionConfig().setReceiveBufferSize(1024 * 1024 * 1000);
			socket.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
			socket.setHandler(this);
		}
		catch(Exception e) {
			log.error("Error: " + e);
		}
	}

	public String getMessagingServerHostname() {
		return messagingServer;
	}

	/**
	 * Blocks for at most CONNECT_TIMEOUT (3000 ms). A connection that is not made by then is
	 * cancelled and reported to the handler as failed, and the status becomes Failed; otherwise the
	 * status stays Connecting until sessionOpened sets it to Connected.
	 */
	public void connect() throws InterruptedException {
		connectionStatus = RumorClientConnectionStatus.RumorClientConnectionStatusConnecting;
		host = messagingServer;
		log.info("Connecting to " + host + ":" + PORT);

		ConnectFuture future = socket.connect(new InetSocketAddress(host, PORT));

		// wait no more than CONNECT_TIMEOUT
		if (!future.await(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS) || !future.isConnected()) {
			future.cancel();
			handler.rumorClientConnectionFailed(this);
			connectionStatus = RumorClientConnectionStatus.RumorClientConnectionStatusFailed;
			return;
		}

		future.getSession();
	}

	public void sessionOpened(IoSession ioSession) throws Exception {
		connectionAttempt = 0;
		connectionStatus = RumorClientConnectionStatus.RumorClientConnectionStatusConnected;
		connection = ioSession;
		log.info("Rumor is now connected to " + host);
		handler.rumorClientConnected(this);
	}

	/**
	 * Any exception from the write is logged, not thrown. This includes the one raised when
	 * connection is still null before sessionOpened or after disconnect.
	 */
	public void sendMessage(Message m) {
		log.debug("Client sending message: " + m);
		try {
			connection.write(m);
		}
		catch(Exception e) {
			log.error("Exception while sending Rumor message: ", e);
		}
	}

	/**
	 * synchronized, so the handler receives messages one at a time.
	 */
	public synchronized void messageReceived(IoSession session, Object o) throws Exception {
		Message m = (Message)o;

		if(m != null) {
			log.debug("Received Message: " + m.toString());
			// send it up the chain
			handler.rumorClientMessageReceived(this, m);
		} else {
			log.error("Received an invalid Rumor Message");
		}
	}

	public void messageSent(IoSession ioSession, Object o) throws Exception {

	}

	public void exceptionCaught(IoSession ioSession, Throwable throwable) throws Exception {
		// MINA will emit a SocketException in the event of lost connectivity
		log.error("Exception caught. " + throwable.getMessage(), throwable);
		// A SocketException on a live connection is reported as a disconnect. Other IOExceptions
		// close the session, without waiting on this I/O thread; sessionClosed then disposes the
		// connector.
		if(isConnected() && throwable instanceof SocketException && handler != null) {
			handler.rumorClientDisconnected(this);
		}
		else {
			if (throwable instanceof IOException) {
				ioSession.closeNow();
				log.error("Connection failed to  " + messagingServer);
			}
		}
	}

	public void sessionClosed(IoSession session) throws Exception {
		// disconnect() clears handler before closing the connection, so a deliberate disconnect
		// skips this failure report. The status becomes Failed only after the handler has been
		// called.
		if(handler != null) {
			session.getCloseFuture().awaitUninterruptibly();
			socket.dispose();
			handler.rumorClientConnectionFailed(this);
			log.warn("Connection closed with " + messagingServer);
			connectionStatus = RumorClientConnectionStatus.RumorClientConnectionStatusFailed;
		}

	}

	public void inputClosed(IoSession session) throws Exception { session.closeNow(); }

	public void sessionCreated(IoSession session) throws Exception {

	}

	@Override
	public void sessionIdle(IoSession ioSession, IdleStatus idleStatus) throws Exception {	}

	/**
	 * The handler is notified before the connection closes and is then set to null, so it gets no
	 * further callbacks.
	 */
	public void disconnect() {
		if( null != handler ){
			// notify our delegate that we've decided to sever the connection
			handler.rumorClientDisconnected(this);
			handler = null;
		}
		if (connection != null) {
			connection.close(true);
			connection = null;
		}
		if (socket != null && !socket.isDisposed()) {
			connectionStatus = RumorClientConnectionStatus.RumorClientConnectionStatusDisconnected;
			socket.dispose();
			socket = null;
		}
	}
}
