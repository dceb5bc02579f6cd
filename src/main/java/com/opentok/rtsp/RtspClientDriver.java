/*
 * Connects to the media server, runs the RTSP exchange and then streams each track's packets over
 * the same socket. Setters and addTrack are expected before connect(), which runs the whole
 * exchange on a shared worker thread. request() and sendFrame() both lock the driver, so a
 * request's bytes and a frame's bytes never mix on the connection. Two volatile flags tie the
 * threads together: streaming gates sending and failure reports in Track, and closed stops a late
 * connect and silences failures after close().
 */
package com.opentok.rtsp;

import com.opentok.Publisher;
import com.opentok.impl.SessionImpl;
import com.opentok.rtp.RtpConsumer;
import com.opentok.rtp.RtpPacket;
import com.opentok.rtp.RtpProducer;
import com.opentok.runtime.Workers;
import com.opentok.sdp.MediaDescription;
import com.opentok.sdp.SessionDescription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The RTSP (RFC 2326) side of a publisher: ANNOUNCEs the session description with its tracks to
 * the media server, SETUPs each track interleaved on the one TCP connection, RECORDs, and then
 * sends each track's RTP and RTCP packets as interleaved frames ('$', channel, 16-bit length,
 * packet). Track n uses channel 2n for RTP and 2n + 1 for RTCP.
 */
public class RtspClientDriver {

	private static Logger logger = LoggerFactory.getLogger("opentok-rtsp");

	/**
	 * Used both as the connect timeout and as the socket read timeout, so a silent server ends in
	 * an IOException instead of blocking the worker.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	public enum Mode {
		Publisher
	}

	/**
	 * Told how the exchange with the media server goes; called from the driver's threads.
	 */
	public interface Listener {
		void onDriverStreamingStarted();
		RtpConsumer onDriverNeedsRtpConsumerForCodec(String codecName);
		void onDriverFailedTrackResolution();
		void onDriverFailed();
	}

	private Mode mode;
	private String host;
	private int port;
	private Publisher publisher;
	private SessionImpl session;
	private String streamId;
	private Listener listener;
	private SessionDescription sessionDescription;
	/**
	 * A track's index in this list is its track number; guarded by the driver's lock.
	 */
	private List<Track> tracks = new ArrayList<Track>();

	private Socket socket;
	private OutputStream out;
	private InputStream in;
	/**
	 * Pre-incremented per request, so the first request carries CSeq 1.
	 */
	private int cseq = 0;
	/**
	 * Taken from a SETUP response and sent on every later request; whether it is set decides if
	 * close() sends TEARDOWN.
	 */
	private String rtspSessionId;
	/**
	 * Becomes true only after RECORD returns 200; until then Track drops every packet.
	 */
	private volatile boolean streaming;
	private volatile boolean closed;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPublisher(Publisher publisher) {
		this.publisher = publisher;
	}

	public void setSession(SessionImpl session) {
		this.session = session;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setDriverListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * The session-level part of what is announced; each track adds its media descriptions.
	 */
	public void setSessionDescription(SessionDescription sessionDescription) {
		this.sessionDescription = sessionDescription;
	}

	/**
	 * Adds a track to publish: the producer's packets are sent once streaming has started, and
	 * dropped before.
	 */
	public synchronized void addTrack(RtpProducer producer, SessionDescription description) {
		// The number is the track's index, so the third track added is number 2 and sends RTP on
		// channel 4 (RTCP on 5).
		Track track = new Track(tracks.size(), description);
		producer.setRtpChannelId((byte) (2 * track.number));
		producer.setRtpConsumer(track);
		tracks.add(track);
	}

	/**
	 * Starts the exchange with the media server on a worker thread; the listener hears whether
	 * streaming started or failed.
	 */
	public void connect() throws IOException {
		logger.info(String.format("%s connecting to rtsp://%s:%d", mode, host, port));
		Workers.getScheduledExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					startStreaming();
				} catch (IOException e) {
					logger.error("rtsp exchange failed", e);
					// A failure caused by close() shutting the socket underneath the exchange is
					// not reported.
					if (!closed) {
						listener.onDriverFailed();
					}
				}
			}
		});
	}

	private void startStreaming() throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), TIMEOUT_MILLIS);
		s.setSoTimeout(TIMEOUT_MILLIS);
		// If close() ran while the connect was pending, the new socket is closed and nothing is
		// sent; otherwise close() will find the socket set.
		synchronized (this) {
			if (closed) {
				s.close();
				return;
			}
			socket = s;
			out = s.getOutputStream();
			in = s.getInputStream();
		}

		String url = getUrl();
		StringBuilder sdp = new StringBuilder(sessionDescription.toString());
		List<Track> announced;
		synchronized (this) {
			// The exchange works on a copy, so the ANNOUNCE and SETUP loops see the same tracks.
			announced = new ArrayList<Track>(tracks);
		}
		for (Track track : announced) {
			for (MediaDescription media : track.description.getMediaDescriptions()) {
				// Each media section already ends with CRLF, so the control line is added after
				// it, e.g. "a=control:trackID=0" for track 0.
				sdp.append(media).append("a=control:trackID=").append(track.number).append("\r\n");
			}
		}
		if (request("ANNOUNCE", url, "Content-Type: application/sdp\r\n", sdp.toString()).status != 200) {
			listener.onDriverFailed();
			return;
		}

		for (Track track : announced) {
			// For track 1 this sends "/trackID=1" with "interleaved=2-3", matching the channel set
			// in addTrack.
			Response response = request("SETUP", url + "/trackID=" + track.number,
					String.format("Transport: RTP/AVP/TCP;unicast;interleaved=%d-%d;mode=record\r\n",
							2 * track.number, 2 * track.number + 1), null);
			// The first refused track ends the exchange, and the remaining tracks are not set up.
			if (response.status != 200) {
				listener.onDriverFailedTrackResolution();
				return;
			}
			String sessionHeader = response.headers.get("session");
			if (sessionHeader != null) {
				// Only the part before ';' is kept, so "abc;timeout=60" gives "abc"; a later
				// SETUP's header replaces it.
				rtspSessionId = sessionHeader.split(";")[0].trim();
			}
		}

		if (request("RECORD", url, "Range: npt=0.000-\r\n", null).status != 200) {
			listener.onDriverFailed();
			return;
		}
		// Set before the listener is told, so packets produced from that callback on are sent.
		streaming = true;
		listener.onDriverStreamingStarted();
	}

	/**
	 * Sends TEARDOWN if a session was set up, and closes the connection. Packets produced from now
	 * on are dropped.
	 */
	public void close() {
		// Cleared before taking the lock, so Track stops sending even while a request holds it.
		streaming = false;
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
			// Never connected: startStreaming's own closed check will close any socket it opens.
			if (socket == null) {
				return;
			}
			try {
				if (rtspSessionId != null) {
					// request() is synchronized on the same lock, which the current thread already
					// holds.
					request("TEARDOWN", getUrl(), "", null);
				}
			} catch (IOException e) {
				logger.warn("rtsp teardown failed", e);
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					logger.warn("closing the rtsp connection failed", e);
				}
			}
		}
	}

	private String getUrl() {
		return String.format("rtsp://%s:%d/%s/%s", host, port, session.getSessionId(), streamId);
	}

	/**
	 * Header names are stored lower-cased, with later duplicates replacing earlier ones.
	 */
	private static class Response {
		int status;
		Map<String, String> headers = new HashMap<String, String>();
	}

	/**
	 * Sends one request and reads its response, skipping any interleaved frame that comes first.
	 */
	private synchronized Response request(String method, String url, String headers, String body)
			throws IOException {
		StringBuilder request = new StringBuilder();
		request.append(String.format("%s %s RTSP/1.0\r\nCSeq: %d\r\n", method, url, ++cseq));
		if (rtspSessionId != null) {
			request.append(String.format("Session: %s\r\n", rtspSessionId));
		}
		request.append(headers);
		// Content-Length counts UTF-8 bytes and is left out for an empty or null body.
		byte[] content = body == null ? new byte[0] : body.getBytes("UTF-8");
		if (content.length > 0) {
			request.append(String.format("Content-Length: %d\r\n", content.length));
		}
		request.append("\r\n");
		out.write(request.toString().getBytes("UTF-8"));
		out.write(content);
		out.flush();

		int first;
		// An interleaved frame is '$', a channel byte and a big-endian 16-bit length; bytes 0x01
		// 0x2C give 300 payload bytes, all discarded.
		while ((first = in.read()) == '$') {
			in.read();
			int length = (in.read() << 8) | in.read();
			for (int i = 0; i < length; i++) {
				in.read();
			}
		}
		// The first byte was already read by the frame check, so it is put back in front of the
		// status line.
		String statusLine = (char) first + readLine();
		logger.debug(String.format("%s %s: %s", method, url, statusLine));
		Response response = new Response();
		String[] status = statusLine.split(" ");
		// "RTSP/1.0 200 OK" splits into a version starting with "RTSP/" and the status 200.
		if (status.length < 2 || !status[0].startsWith("RTSP/")) {
			throw new IOException("not an rtsp response: " + statusLine);
		}
		response.status = Integer.parseInt(status[1]);
		String line;
		while ((line = readLine()).length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				response.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		String contentLength = response.headers.get("content-length");
		// Any response body is read and thrown away, leaving the stream at the next message.
		for (int i = contentLength == null ? 0 : Integer.parseInt(contentLength); i > 0; i--) {
			in.read();
		}
		return response;
	}

	/**
	 * Reads up to LF and drops every CR; end of stream before LF is an IOException.
	 */
	private String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				throw new IOException("rtsp connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString("UTF-8");
	}

	/**
	 * Holds the same lock as request(), so a frame is never written in the middle of a request or
	 * response.
	 */
	private synchronized void sendFrame(RtpPacket packet) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(4 + packet.getLength());
		frame.put((byte) '$');
		frame.put(packet.getRtpChannelId());
		// The channel comes from the packet, which addTrack set through the producer to 2 × track
		// number.
		frame.putShort((short) packet.getLength());
		packet.writeTo(frame);
		out.write(frame.array());
	}

	/**
	 * One published track: consumes its producer's packets by sending them.
	 */
	private class Track implements RtpConsumer {
		/**
		 * Also names the track in the SDP control line and in the SETUP URL.
		 */
		final int number;
		final SessionDescription description;

		Track(int number, SessionDescription description) {
			this.number = number;
			this.description = description;
		}

		@Override
		public void consumeRtpPacket(RtpPacket rtpPacket, CompletionHandler ch) {
			try {
				if (streaming) {
					sendFrame(rtpPacket);
				}
			} catch (IOException e) {
				// Only the first failure is reported, since streaming is cleared here; after
				// close() no report is made.
				if (streaming && !closed) {
					streaming = false;
					logger.error("sending rtp failed", e);
					listener.onDriverFailed();
				}
			} finally {
				// Runs whether the packet was sent, dropped or failed, so the producer always gets
				// its packet back.
				ch.rtpPacketConsumptionCompleted(rtpPacket);
			}
		}

		@Override
		public void consumeRtpPackets(List<RtpPacket> rtpPackets, CompletionHandler ch) {
			for (RtpPacket rtpPacket : rtpPackets) {
				consumeRtpPacket(rtpPacket, ch);
			}
		}

		@Override
		public void setMediaDescription(MediaDescription description) {
		}

		@Override
		public void close() {
		}
	}
}
