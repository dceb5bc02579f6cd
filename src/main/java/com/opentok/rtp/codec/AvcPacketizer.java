/*
 * Turns length-prefixed H.264 NAL units from an encoder into RTP packets and passes them to the
 * RtpProducer superclass. A unit of up to 1400 bytes goes out as one packet. A larger unit becomes
 * a list of FU-A fragments that share one timestamp. Before that, an RTCP sender report is sent if
 * more than two seconds have passed since the last one. Packets come from a pool refilled by
 * rtpPacketConsumptionCompleted and take numbers from one shared sequence counter.
 */
package com.opentok.rtp.codec;

import com.opentok.media.EncodedFrameListener;
import com.opentok.rtp.RtcpSenderReport;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;
import com.opentok.rtp.RtpProducer;
import com.opentok.rtp.util.NtpTimeStamp;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvcPacketizer extends RtpProducer implements EncodedFrameListener {

    private static Logger logger = LoggerFactory.getLogger("opentok-avc-rtp");

    private ConcurrentLinkedQueue<RtpDataPacket> packetPool = new ConcurrentLinkedQueue<RtpDataPacket>();

    /**
     * A char wraps from 65535 to 0, matching the 16-bit RTP sequence number.
     */
    private char seqno = 0;
    private int ssrc = (int) (Math.random() * Integer.MAX_VALUE);
    /**
     * Timestamps count 90 ticks per millisecond, a 90 kHz clock, measured from this object's
     * creation time.
     */
    private long timestampOffset = System.currentTimeMillis() * 90;

    private byte rtpChannelId;

    @Override
    public boolean onFrameReceived(EncodedFrame encodedFrame) {

        sendSR();

        ByteBuffer naluBuffer = ByteBuffer.wrap(encodedFrame.data, encodedFrame.offset, encodedFrame.length);
        long timestampRtp = System.currentTimeMillis() * 90 - timestampOffset;
        RtpDataPacket packet = getPacket();
        packet.setTS(timestampRtp);

        // the encoded frame starts with a 4-byte length prefix followed by the NAL unit
        int encodedLength = naluBuffer.getInt();
        // Skips the 4-byte length prefix. The single-packet path sends the unit from this index,
        // header byte included.
        int naluStartIndex = encodedFrame.offset + Integer.SIZE / 8;
        int naluLength = encodedFrame.length - Integer.SIZE / 8;
        if (encodedLength != naluLength) {
            logger.warn("warning: naluLength does not match encodedLength");
        }
        byte nal_unit_header = naluBuffer.get();
        byte nal_unit_type = (byte) (nal_unit_header & 0x1f);
        byte nal_ref_idc = (byte) (nal_unit_header & 0x60);

        if (naluLength > 1400) {

            // fragmentation units

            byte fragmentationUnitIndicator = (byte) (nal_ref_idc | 28);
            byte fragmentationUnitHeader = (byte) (nal_unit_type | 0x80);

            List<RtpPacket> fragmentationUnits = new LinkedList<RtpPacket>();
            // The header byte was already read, so fragments carry only the rest. For example, a
            // 3000-byte unit leaves 2999 bytes, sent as 1398 + 1398 + 203, and the last packet's
            // payload is 205 bytes.
            while (naluBuffer.remaining() + 2 > 1400) {
                packet.setM(0);
                ByteBuffer packetPayloadBuffer = packet.getPayloadBuffer();
                packetPayloadBuffer.put(fragmentationUnitIndicator);
                packetPayloadBuffer.put(fragmentationUnitHeader);
                // TODO: avoid heap copy
                naluBuffer.get(packetPayloadBuffer.array(), packetPayloadBuffer.position(), 1398);
                packet.setPayloadLength(1400);
                fragmentationUnits.add(packet);

                packet = getPacket();
                packet.setTS(timestampRtp);
                // Clears the start bit so that only the first fragment carries it. The end bit is
                // set once, on the last fragment.
                fragmentationUnitHeader &= 0x7f;
            }

            fragmentationUnitHeader |= 0x40;
            ByteBuffer packetPayloadBuffer = packet.getPayloadBuffer();
            packetPayloadBuffer.put(fragmentationUnitIndicator);
            packetPayloadBuffer.put(fragmentationUnitHeader);
            // TODO: avoid heap copy
            packetPayloadBuffer.put(naluBuffer.array(), naluBuffer.position(), naluBuffer.remaining());
            packet.setPayloadLength(naluBuffer.remaining() + 2);
            // The marker bit is set only on the final fragment or on a single-unit packet.
            packet.setM(1);
            fragmentationUnits.add(packet);

            super.rtpPacketsProduced(fragmentationUnits);

        } else {

            // single NAL unit packet
            packet.setRtpChannelId(rtpChannelId);
            packet.setM(1);
            packet.setPayload(encodedFrame.data, naluStartIndex, naluLength);
            super.rtpPacketProduced(packet);
        }

        return true;
    }

    private long lastSenderReportSent;

    private void sendSR() {

        long now = System.currentTimeMillis();

        // lastSenderReportSent starts at 0, so the first frame always triggers a report.
        if (now - lastSenderReportSent > 2000) {
            lastSenderReportSent = now;
            RtcpSenderReport sr = new RtcpSenderReport(0);
            // Sender reports go on the channel id one above the data channel.
            sr.setRtpChannelId((byte) (rtpChannelId + 1));
            sr.setSsrc(ssrc);
            long timestampNtp = NtpTimeStamp.getCurrentTime().ntpValue();
            long timestampRtp = System.currentTimeMillis() * 90 - timestampOffset;
            sr.setNtpTimestamp(timestampNtp);
            // Cast to int, keeping the low 32 bits of the RTP timestamp.
            sr.setRtpTimestamp((int) timestampRtp);
            super.rtpPacketProduced(sr);
        }
    }

    private RtpDataPacket getPacket() {

        RtpDataPacket packet = packetPool.poll();
        if (packet == null) {
            packet = new RtpDataPacket();
            packet.setV(2);
            packet.setP(0);
            packet.setPT(97);
            packet.setM(0);
            packet.setSSRC(ssrc);
            /* We don't use any CC now */
            packet.setCC(0);
        }

        // Channel id and sequence number are set on every hand-out, reused packets included. Fixed
        // header fields are set only when a packet is first created.
        packet.setRtpChannelId(getRtpChannelId());
        packet.setSN(seqno++);
        return packet;
    }

    private void returnPacket(RtpDataPacket packet) {
        packetPool.offer(packet);
    }

    @Override
    public void rtpPacketConsumptionCompleted(RtpPacket rtpPacket) {
        if (rtpPacket instanceof RtpDataPacket)
            returnPacket((RtpDataPacket) rtpPacket);
    }

    @Override
    public byte getRtpChannelId() {
        return rtpChannelId;
    }

    @Override
    public void setRtpChannelId(byte rtpChannelId) {
        this.rtpChannelId = rtpChannelId;
    }

}
