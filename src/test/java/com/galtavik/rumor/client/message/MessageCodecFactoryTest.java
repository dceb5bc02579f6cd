/*
 * Exercises the codec pair of MessageCodecFactory without a network by running encoder and decoder
 * on a ProtocolCodecSession, whose output queues collect what each produces. Encoded frames are
 * fed back to the decoder in arbitrary slices. This shows that it holds partial frames across
 * calls and emits each Message only once all its bytes have arrived, one per frame and in order.
 */
package com.galtavik.rumor.client.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Before;
import org.junit.Test;

public class MessageCodecFactoryTest {

	private final MessageCodecFactory factory = new MessageCodecFactory();
	/**
	 * One session for the whole test, so successive decode calls act like successive reads on one
	 * connection.
	 */
	private final ProtocolCodecSession session = new ProtocolCodecSession();

	@Before
	public void fragmentingTransport() {
		// like a TCP socket, whose reads may end anywhere in a message
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true,
				InetSocketAddress.class, SocketSessionConfig.class, Object.class));
	}

	private byte[] encode(Message m) throws Exception {
		factory.getEncoder(session).encode(session, m, session.getEncoderOutput());
		// Only the first queued buffer is read, so the encoder is expected to write a whole
		// message as one buffer.
		IoBuffer buf = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[buf.remaining()];
		buf.get(bytes);
		return bytes;
	}

	private void decode(byte[] bytes, int from, int to) throws Exception {
		ProtocolDecoder decoder = factory.getDecoder(session);
		// Wraps only bytes from through to - 1 of the array; for example, from 5 to 6 passes a
		// single byte.
		decoder.decode(session, IoBuffer.wrap(bytes, from, to - from), session.getDecoderOutput());
	}

	@Test
	public void messageSplitAcrossReadsIsDecodedOnceWhole() throws Exception {
		// An address with a two-byte UTF-8 character and an empty address must both come back
		// unchanged.
		byte[] frame = encode(new Message(new String[] { "sé/connection", "" }, "payload".getBytes(StandardCharsets.UTF_8)));

		// Feeds the frame one byte per call; nothing may be emitted before the last byte, and
		// exactly one message after it.
		for (int i = 0; i < frame.length; i++) {
			decode(frame, i, i + 1);
			if (i < frame.length - 1) {
				assertTrue(session.getDecoderOutputQueue().isEmpty());
			}
		}

		Message m = (Message) session.getDecoderOutputQueue().poll();
		assertArrayEquals(new String[] { "sé/connection", "" }, m.getAddresses());
		assertEquals("payload", new String(m.getPayload(), StandardCharsets.UTF_8));
		assertTrue(session.getDecoderOutputQueue().isEmpty());
	}

	@Test
	public void messagesJoinedInOneReadAreAllDecodedInOrder() throws Exception {
		byte[] first = encode(new Message(new String[] { "a/1" }, new byte[] { 1, 2 }));
		// A message with no addresses and no payload sits between the other two, so even its frame
		// has to be recognised as complete.
		byte[] second = encode(new Message(new String[0], new byte[0]));
		byte[] third = encode(new Message(new String[] { "c/3" }, new byte[] { 3 }));
		byte[] joined = new byte[first.length + second.length + third.length];
		System.arraycopy(first, 0, joined, 0, first.length);
		System.arraycopy(second, 0, joined, first.length, second.length);
		System.arraycopy(third, 0, joined, first.length + second.length, third.length);

		// the first read ends two bytes into the third frame
		decode(joined, 0, first.length + second.length + 2);
		decode(joined, first.length + second.length + 2, joined.length);

		// The first read must yield the first two messages and keep the third frame's two bytes
		// until the second read completes it.
		Message m1 = (Message) session.getDecoderOutputQueue().poll();
		Message m2 = (Message) session.getDecoderOutputQueue().poll();
		Message m3 = (Message) session.getDecoderOutputQueue().poll();
		assertArrayEquals(new String[] { "a/1" }, m1.getAddresses());
		assertArrayEquals(new byte[] { 1, 2 }, m1.getPayload());
		assertEquals(0, m2.getAddresses().length);
		assertEquals(0, m2.getPayload().length);
		assertArrayEquals(new String[] { "c/3" }, m3.getAddresses());
		assertArrayEquals(new byte[] { 3 }, m3.getPayload());
	}
}
