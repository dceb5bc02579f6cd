package com.opentok.rtp;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An RTP data packet (RFC 3550 section 5.1). The fixed header and the payload share one backing
 * array: getData() holds the packet as it goes on the wire, the payload starting at
 * getPayloadOffset().
 */
public class RtpDataPacket extends RtpPacket {

    private static final int HEADER_LENGTH = 12;

    private byte[] data = new byte[1500];
    private int payloadOffset = HEADER_LENGTH;
    private int payloadLength;

    public RtpDataPacket() {
        setV(2);
    }

    public int getV() {
        return (data[0] >> 6) & 0x03;
    }

    public void setV(int v) {
        data[0] = (byte) ((data[0] & 0x3f) | (v << 6));
    }

    public int getP() {
        return (data[0] >> 5) & 0x01;
    }

    public void setP(int p) {
        data[0] = (byte) ((data[0] & 0xdf) | ((p & 0x01) << 5));
    }

    public int getX() {
        return (data[0] >> 4) & 0x01;
    }

    public void setX(int x) {
        data[0] = (byte) ((data[0] & 0xef) | ((x & 0x01) << 4));
    }

    public int getCC() {
        return data[0] & 0x0f;
    }

    /**
     * Sets the CSRC count. No CSRC list is written; produced packets use 0.
     */
    public void setCC(int cc) {
        data[0] = (byte) ((data[0] & 0xf0) | (cc & 0x0f));
    }

    public int getM() {
        return (data[1] >> 7) & 0x01;
    }

    public void setM(int m) {
        data[1] = (byte) ((data[1] & 0x7f) | ((m & 0x01) << 7));
    }

    public int getPT() {
        return data[1] & 0x7f;
    }

    public void setPT(int pt) {
        data[1] = (byte) ((data[1] & 0x80) | (pt & 0x7f));
    }

    public char getSN() {
        return (char) (((data[2] & 0xff) << 8) | (data[3] & 0xff));
    }

    public void setSN(char sn) {
        data[2] = (byte) (sn >> 8);
        data[3] = (byte) sn;
    }

    /**
     * @return the 32-bit timestamp, unsigned
     */
    public long getTS() {
        return ByteBuffer.wrap(data, 4, 4).getInt() & 0xffffffffL;
    }

    /**
     * Sets the timestamp; only its low 32 bits go on the wire.
     */
    public void setTS(long ts) {
        ByteBuffer.wrap(data, 4, 4).putInt((int) ts);
    }

    public int getSSRC() {
        return ByteBuffer.wrap(data, 8, 4).getInt();
    }

    public void setSSRC(int ssrc) {
        ByteBuffer.wrap(data, 8, 4).putInt(ssrc);
    }

    /**
     * @return the backing array: header, then payload from getPayloadOffset()
     */
    public byte[] getData() {
        return data;
    }

    public int getPayloadOffset() {
        return payloadOffset;
    }

    public int getPayloadLength() {
        return payloadLength;
    }

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    /**
     * Returns a new buffer over the backing array, positioned at the payload start (an index into
     * array()) and limited by the array's end. Writers fill it and call setPayloadLength; readers
     * take getPayloadLength() bytes from it.
     */
    public ByteBuffer getPayloadBuffer() {
        return ByteBuffer.wrap(data, payloadOffset, data.length - payloadOffset);
    }

    /**
     * Copies the payload into this packet.
     */
    public void setPayload(byte[] payload, int offset, int length) {
        ensureCapacity(payloadOffset + length);
        System.arraycopy(payload, offset, data, payloadOffset, length);
        payloadLength = length;
    }

    private void ensureCapacity(int capacity) {
        if (data.length < capacity) {
            byte[] larger = new byte[capacity];
            System.arraycopy(data, 0, larger, 0, payloadOffset);
            data = larger;
        }
    }

    @Override
    public int getLength() {
        return payloadOffset + payloadLength;
    }

    @Override
    public void writeTo(ByteBuffer target) {
        target.put(data, 0, getLength());
    }

    /**
     * Reads an RTP packet: the fixed header, the CSRC list and header extension are skipped to the
     * payload, and padding (P=1) is left out of the payload length.
     */
    @Override
    public void readFrom(ByteBuffer source) {
        int length = source.remaining();
        if (length < HEADER_LENGTH) {
            throw new IllegalArgumentException("RTP packet shorter than its header: " + length);
        }
        payloadOffset = 0;
        ensureCapacity(length);
        source.get(data, 0, length);
        if (getV() != 2) {
            throw new IllegalArgumentException("not an RTP version 2 packet");
        }
        int offset = HEADER_LENGTH + 4 * getCC();
        if (getX() == 1 && offset + 4 <= length) {
            offset += 4 + 4 * (((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff));
        }
        int padding = getP() == 1 ? data[length - 1] & 0xff : 0;
        if (offset + padding > length) {
            throw new IllegalArgumentException("RTP header or padding longer than the packet");
        }
        payloadOffset = offset;
        payloadLength = length - offset - padding;
    }
}
