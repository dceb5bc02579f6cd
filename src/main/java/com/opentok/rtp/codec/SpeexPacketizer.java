/*
 * Wraps each encoded Speex frame in one RTP packet with payload type 96 and passes it to the
 * RtpProducer superclass. Before that, it sends an RTCP sender report whenever more than five
 * seconds have passed since the last one. Timestamps count 16 ticks per millisecond from creation.
 * Packets come from a pool refilled by rtpPacketConsumptionCompleted.
 */
package com.opentok.rtp.codec;

import com.opentok.media.EncodedFrameListener;
import com.opentok.rtp.RtcpSenderReport;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;
import com.opentok.rtp.RtpProducer;
import com.opentok.rtp.util.NtpTimeStamp;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeexPacketizer extends RtpProducer implements EncodedFrameListener {

    private static Logger logger = LoggerFactory.getLogger("opentok-speex-rtp");

    private ConcurrentLinkedQueue<RtpDataPacket> packetPool = new ConcurrentLinkedQueue<RtpDataPacket>();

    private long lastSenderReportSent;
    private int ssrc = (int) (Math.random() * Integer.MAX_VALUE);
    /**
     * As a char the counter wraps from 65535 to 0, like the 16-bit RTP sequence number.
     */
    private char seqno = 0;
    private long timestampOffset = System.currentTimeMillis() * 16;

    private byte rtpChannelId;

    private void sendSR() {

        long now = System.currentTimeMillis();

        // lastSenderReportSent starts at 0, so the first frame always sends a report. Reports go
        // on the channel id one above the data channel.
        if (now - lastSenderReportSent > 5000) {
            lastSenderReportSent = now;
            RtcpSenderReport sr = new RtcpSenderReport(0);
            sr.setRtpChannelId((byte) (rtpChannelId + 1));
            sr.setSsrc(ssrc);
            long timestampNtp = NtpTimeStamp.getCurrentTime().ntpValue();
            long timestampRtp = System.currentTimeMillis() * 16 - timestampOffset;
            sr.setNtpTimestamp(timestampNtp);
            sr.setRtpTimestamp((int) timestampRtp);
            super.rtpPacketProduced(sr);
        }
    }

    private RtpDataPacket getPacket() {

        RtpDataPacket packet = packetPool.poll();
        if (packet == null) {
            packet = new RtpDataPacket();
            /* We don't use any CC now */
            packet.setCC(0);
            packet.setM(0);
            packet.setP(0);
            packet.setX(0);
            packet.setPT(96);
            packet.setV(2);
            packet.setSSRC(ssrc);

        }

        packet.setRtpChannelId(getRtpChannelId());
        // Set on every hand-out, so reused packets also get a fresh sequence number.
        packet.setSN(seqno++);
        return packet;
    }

    @Override
    public void rtpPacketConsumptionCompleted(RtpPacket rtpPacket) {
        if (rtpPacket instanceof RtpDataPacket)
            packetPool.offer((RtpDataPacket) rtpPacket);
    }

    @Override
    public byte getRtpChannelId() {
        return rtpChannelId;
    }

    @Override
    public void setRtpChannelId(byte rtpChannelId) {
        this.rtpChannelId = rtpChannelId;
    }

    @Override
    public boolean onFrameReceived(EncodedFrame encodedFrame) {

        sendSR();
        RtpDataPacket packet = getPacket();
        // For example, a frame 20 ms after creation gets timestamp 320.
        packet.setTS(System.currentTimeMillis() * 16 - timestampOffset);
        packet.setPayload(encodedFrame.data, encodedFrame.offset, encodedFrame.length);
        super.rtpPacketProduced(packet);

        return true;
    }

}
