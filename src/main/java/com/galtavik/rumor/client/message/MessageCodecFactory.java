package com.galtavik.rumor.client.message;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Frames a Message on the wire: a 4-byte length of the rest of the frame, a 2-byte count of
 * addresses, each address as UTF-8 after its 2-byte length, then the payload bytes up to the end
 * of the frame. The decoder keeps what has arrived until a whole frame is there, and takes every
 * whole frame of one read.
 */
public class MessageCodecFactory implements ProtocolCodecFactory {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			Message m = (Message) message;
			IoBuffer buf = IoBuffer.allocate(64).setAutoExpand(true);
			buf.putInt(0);
			buf.putShort((short) m.getAddresses().length);
			for (String address : m.getAddresses()) {
				buf.putPrefixedString(address, 2, UTF8.newEncoder());
			}
			buf.put(m.getPayload());
			buf.putInt(0, buf.position() - 4);
			buf.flip();
			out.write(buf);
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			if (!in.prefixedDataAvailable(4)) {
				return false;
			}
			int end = in.getInt() + in.position();
			String[] addresses = new String[in.getUnsignedShort()];
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = in.getPrefixedString(2, UTF8.newDecoder());
			}
			byte[] payload = new byte[end - in.position()];
			in.get(payload);
			out.write(new Message(addresses, payload));
			return true;
		}
	};

	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return encoder;
	}

	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return decoder;
	}
}
