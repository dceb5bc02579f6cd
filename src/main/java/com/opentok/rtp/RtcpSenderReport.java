package com.opentok.rtp;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An RTCP sender report (RFC 3550 section 6.4.1). The reception report blocks, when the count is
 * not 0, are written as zeros and skipped on reading.
 */
public class RtcpSenderReport extends RtpPacket {

    public static final int PACKET_TYPE = 200;

    private int reportCount;
    private int ssrc;
    private long ntpTimestamp;
    private int rtpTimestamp;
    private int packetCount;
    private int octetCount;

    /**
     * @param reportCount the number of reception report blocks
     */
    public RtcpSenderReport(int reportCount) {
        this.reportCount = reportCount;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getSsrc() {
        return ssrc;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    /**
     * @return the 64-bit NTP timestamp (see {@link com.opentok.rtp.util.NtpTimeStamp#ntpValue()})
     */
    public long getNtpTimestamp() {
        return ntpTimestamp;
    }

    public void setNtpTimestamp(long ntpTimestamp) {
        this.ntpTimestamp = ntpTimestamp;
    }

    /**
     * @return the RTP timestamp matching the NTP timestamp, in the media clock
     */
    public int getRtpTimestamp() {
        return rtpTimestamp;
    }

    public void setRtpTimestamp(int rtpTimestamp) {
        this.rtpTimestamp = rtpTimestamp;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public int getOctetCount() {
        return octetCount;
    }

    @Override
    public int getLength() {
        return 28 + 24 * reportCount;
    }

    @Override
    public void writeTo(ByteBuffer target) {
        target.put((byte) (0x80 | (reportCount & 0x1f)));
        target.put((byte) PACKET_TYPE);
        // length in 32-bit words minus one
        target.putShort((short) (getLength() / 4 - 1));
        target.putInt(ssrc);
        target.putLong(ntpTimestamp);
        target.putInt(rtpTimestamp);
        target.putInt(packetCount);
        target.putInt(octetCount);
        for (int i = 0; i < 24 * reportCount; i++) {
            target.put((byte) 0);
        }
    }

    @Override
    public void readFrom(ByteBuffer source) {
        if (source.remaining() < 28) {
            throw new IllegalArgumentException("RTCP sender report shorter than 28 bytes");
        }
        int first = source.get() & 0xff;
        int packetType = source.get() & 0xff;
        if ((first >> 6) != 2 || packetType != PACKET_TYPE) {
            throw new IllegalArgumentException("not an RTCP sender report");
        }
        reportCount = first & 0x1f;
        source.getShort();
        ssrc = source.getInt();
        ntpTimestamp = source.getLong();
        rtpTimestamp = source.getInt();
        packetCount = source.getInt();
        octetCount = source.getInt();
        ((Buffer) source).position(Math.min(source.limit(), source.position() + 24 * reportCount));
    }
}
