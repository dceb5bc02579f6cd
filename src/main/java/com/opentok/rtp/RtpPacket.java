package com.opentok.rtp;

import java.nio.ByteBuffer;

/**
 * An RTP or RTCP packet, with the channel it goes out on (the RTSP interleaved channel,
 * RFC 2326 section 10.12; RTCP uses the RTP channel + 1).
 */
public abstract class RtpPacket {

    private byte rtpChannelId;

    public byte getRtpChannelId() {
        return rtpChannelId;
    }

    public void setRtpChannelId(byte rtpChannelId) {
        this.rtpChannelId = rtpChannelId;
    }

    /**
     * @return the length in bytes of this packet's wire form
     */
    public abstract int getLength();

    /**
     * Writes this packet's wire form (getLength() bytes) to the target, from its position.
     */
    public abstract void writeTo(ByteBuffer target);

    /**
     * Reads this packet from its wire form, taking all the bytes remaining in the source.
     *
     * @throws IllegalArgumentException if the bytes are not such a packet
     */
    public abstract void readFrom(ByteBuffer source);
}
