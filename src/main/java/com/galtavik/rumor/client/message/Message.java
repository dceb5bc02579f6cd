package com.galtavik.rumor.client.message;

import java.util.Arrays;

/**
 * A Rumor message: the addresses it is sent to and its payload bytes. MessageCodecFactory frames
 * it on the wire.
 */
public class Message {

	private String[] addresses;
	private byte[] payload;

	public Message(String[] addresses, byte[] payload) {
		this.addresses = addresses;
		this.payload = payload;
	}

	public String[] getAddresses() {
		return addresses;
	}

	public byte[] getPayload() {
		return payload;
	}

	@Override
	public String toString() {
		return "Message[addresses=" + Arrays.toString(addresses) + ", payload=" + payload.length + " bytes]";
	}
}
