/*
 * Runs the AVC RTP packetizer and depacketizer against each other with no network. The packetizer
 * takes encoded frames holding a length-prefixed NAL unit and hands RTP and RTCP packets to
 * WireConsumer, which serializes each one, keeps the bytes and completes the packet back;
 * depacketize then parses those bytes in order into the depacketizer, which offers the NAL units
 * it rebuilds to NalRecorder. setUp wires these fresh for each test. The tests check single-NAL
 * packets, FU-A fragments of a 3000-byte slice, sequence numbers and 90 kHz timestamps, loss of an
 * end fragment, STAP-A splitting, direct delivery, and sender reports.
 */
package com.opentok.rtp.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentok.media.EncodedFrameListener.EncodedFrame;
import com.opentok.media.avc.AvcDecoder;
import com.opentok.rtp.RtcpSenderReport;
import com.opentok.rtp.RtpConsumer;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;
import com.opentok.sdp.MediaDescription;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AvcRtpTest {

    /** Keeps the wire form of each packet, then completes the packet back to its producer. */
    static class WireConsumer implements RtpConsumer {
        final List<byte[]> rtp = new ArrayList<byte[]>();
        final List<RtcpSenderReport> reports = new ArrayList<RtcpSenderReport>();
        /**
         * Channel ids of the last RTP and RTCP packets seen, -1 until one arrives.
         */
        int rtpChannel = -1;
        int rtcpChannel = -1;

        @Override
        public void consumeRtpPacket(RtpPacket packet, CompletionHandler ch) {
            // Sized to the packet's own length, so after writing and flipping the array holds
            // exactly the wire bytes.
            ByteBuffer wire = ByteBuffer.allocate(packet.getLength());
            packet.writeTo(wire);
            wire.flip();
            if (packet instanceof RtcpSenderReport) {
                rtcpChannel = packet.getRtpChannelId();
                // Sender reports are parsed back from their wire bytes, so the test checks what
                // was serialized, not the packet object.
                RtcpSenderReport report = new RtcpSenderReport(0);
                report.readFrom(wire);
                reports.add(report);
            } else {
                rtpChannel = packet.getRtpChannelId();
                rtp.add(wire.array());
            }
            // Each packet is completed through the handler after its bytes are kept, so this
            // consumer needs a non-null handler.
            ch.rtpPacketConsumptionCompleted(packet);
        }

        @Override
        public void consumeRtpPackets(List<RtpPacket> packets, CompletionHandler ch) {
            // A batch is handled as single packets in order, with the same handler.
            for (RtpPacket packet : packets) {
                consumeRtpPacket(packet, ch);
            }
        }

        @Override
        public void setMediaDescription(MediaDescription description) {
        }

        @Override
        public void close() {
        }
    }

    /** Keeps a copy of each NAL unit offered. */
    static class NalRecorder extends AvcDecoder {
        final List<byte[]> nals = new ArrayList<byte[]>();

        @Override
        public void offerDecoder(DecoderInput input) {
            // Copies only the offered range of the data array.
            nals.add(Arrays.copyOfRange(input.data, input.offset, input.offset + input.length));
        }

        /**
         * The rest of the codec interface gives fixed answers; only decoding input is used.
         */
        public String getMediaType() { return "video"; }
        public void setMediaDescription(MediaDescription description) { }
        public MediaDescription getMediaDescription() { return null; }
        public Class<Void> getInputEncodingFormat() { return null; }
        public Class<Void> getOutputEncodingFormat() { return null; }
        public Class<DecoderInput> getInputDecodingFormat() { return DecoderInput.class; }
        public Class<DecoderOutput> getOutputDecodingFormat() { return DecoderOutput.class; }
        public boolean canEncode() { return false; }
        public boolean canDecode() { return true; }
        public void offerEncoder(Void input) { }
        public Void pollEncoder() { return null; }
        public void recycleEncoderOutput(Void output) { }
        public DecoderOutput pollDecoder() { return null; }
        public void recycleDecoderOutput(DecoderOutput output) { }
    }

    private AvcPacketizer packetizer;
    private WireConsumer wire;
    private AvcDepacketizer depacketizer;
    private NalRecorder decoder;

    @Before
    public void setUp() {
        packetizer = new AvcPacketizer();
        wire = new WireConsumer();
        packetizer.setRtpConsumer(wire);
        depacketizer = new AvcDepacketizer();
        decoder = new NalRecorder();
        depacketizer.setAvcDecoder(decoder);
    }

    /**
     * A header byte, then bytes of i * 7, so a lost, doubled or misplaced byte changes the result.
     */
    static byte[] nal(int header, int length) {
        byte[] nal = new byte[length];
        nal[0] = (byte) header;
        for (int i = 1; i < length; i++) {
            nal[i] = (byte) (i * 7);
        }
        return nal;
    }

    /** An encoded frame as the encoder gives it: a 4-byte length, then the NAL unit. */
    static EncodedFrame frame(byte[] nal) {
        // ByteBuffer writes the length big-endian: a 12-byte NAL unit is preceded by 00 00 00 0C.
        return new EncodedFrame(ByteBuffer.allocate(4 + nal.length).putInt(nal.length).put(nal).array(), 0, 4 + nal.length);
    }

    /**
     * Parses each kept wire array in order and feeds it to the depacketizer with no completion
     * handler.
     */
    private void depacketize() {
        for (byte[] bytes : wire.rtp) {
            RtpDataPacket packet = new RtpDataPacket();
            packet.readFrom(ByteBuffer.wrap(bytes));
            depacketizer.consumeRtpPacket(packet, null);
        }
    }

    @Test
    public void accessUnitIsPacketizedAndDepacketizedToTheSameNalUnits() {
        byte[] sps = nal(0x67, 12);
        byte[] idr = nal(0x65, 3000);
        packetizer.onFrameReceived(frame(sps));
        packetizer.onFrameReceived(frame(idr));
        // The 12-byte SPS fits one packet and the 3000-byte IDR slice takes three fragments, four
        // packets in all.
        assertEquals(4, wire.rtp.size());

        depacketize();

        assertEquals(2, decoder.nals.size());
        assertArrayEquals(sps, decoder.nals.get(0));
        assertArrayEquals(idr, decoder.nals.get(1));
    }

    @Test
    public void fragmentationUnitsCarryStartEndAndMarkerBits() {
        packetizer.onFrameReceived(frame(nal(0x65, 3000)));
        assertEquals(3, wire.rtp.size());
        for (int i = 0; i < 3; i++) {
            RtpDataPacket packet = new RtpDataPacket();
            packet.readFrom(ByteBuffer.wrap(wire.rtp.get(i)));
            byte[] data = packet.getData();
            int offset = packet.getPayloadOffset();
            // The FU indicator takes the NRI bits of 0x65, which are 0x60, with type 28, giving
            // 0x7C.
            assertEquals(0x60 | 28, data[offset] & 0xff); // FU indicator: NRI of the NAL, type FU-A
            // The FU header sets the start bit 0x80 on the first fragment and the end bit 0x40 on
            // the last, each with the slice's type 5.
            assertEquals((i == 0 ? 0x80 : 0) | (i == 2 ? 0x40 : 0) | 5, data[offset + 1] & 0xff);
            assertEquals(i == 2 ? 1 : 0, packet.getM());
            // The slice header byte is not carried, leaving 2999 bytes; each fragment has 2 header
            // bytes and up to 1398 of those. Two full fragments carry 2796, so the last carries
            // 203 + 2 = 205.
            assertEquals(i == 2 ? 3000 - 1 - 2 * 1398 + 2 : 1400, packet.getPayloadLength());
            assertEquals(97, packet.getPT());
        }
    }

    @Test
    public void sequenceNumbersFollowAndTimestampsRunAt90kHz() throws Exception {
        packetizer.onFrameReceived(frame(nal(0x65, 3000)));
        // 100 ms apart at 90 kHz gives at least 9000 ticks; the bound allows up to another 100 ms
        // of delay, below 18000.
        Thread.sleep(100);
        packetizer.onFrameReceived(frame(nal(0x41, 100)));
        List<RtpDataPacket> packets = new ArrayList<RtpDataPacket>();
        for (byte[] bytes : wire.rtp) {
            RtpDataPacket packet = new RtpDataPacket();
            packet.readFrom(ByteBuffer.wrap(bytes));
            packets.add(packet);
        }
        for (int i = 1; i < 4; i++) {
            // Sequence numbers run on without a gap across both frames, and all packets share one
            // SSRC.
            assertEquals(packets.get(0).getSN() + i, (int) packets.get(i).getSN());
            assertEquals(packets.get(0).getSSRC(), packets.get(i).getSSRC());
        }
        // All fragments of one frame share its timestamp.
        assertEquals(packets.get(0).getTS(), packets.get(2).getTS());
        long step = packets.get(3).getTS() - packets.get(0).getTS();
        assertTrue("step " + step, step >= 9000 && step < 9000 + 90 * 100);
        // The 100-byte frame goes in one packet, which carries the marker.
        assertEquals(1, packets.get(3).getM());
    }

    @Test
    public void aFrameWhoseEndFragmentIsLostLeavesNothingInTheNext() {
        byte[] next = nal(0x65, 3000);
        packetizer.onFrameReceived(frame(nal(0x65, 3000)));
        // Index 2 is the last fragment of the first frame, so that slice is never completed.
        wire.rtp.remove(2); // the end fragment is lost in transit
        packetizer.onFrameReceived(frame(next));

        depacketize();

        // The unfinished slice is dropped, and the next frame's start fragment begins a fresh
        // unit, so only the second slice arrives, intact.
        assertEquals(1, decoder.nals.size());
        assertArrayEquals(next, decoder.nals.get(0));
    }

    @Test
    public void aggregationPacketIsSplitIntoItsNalUnits() {
        byte[] sps = nal(0x67, 12);
        byte[] pps = nal(0x68, 4);
        // STAP-A layout: one header byte with NRI 0x60 and type 24, then a 16-bit size and the NAL
        // unit for each: 1 + 2 + 12 + 2 + 4 = 21 bytes.
        ByteBuffer stapA = ByteBuffer.allocate(1 + 2 + 12 + 2 + 4);
        stapA.put((byte) (0x60 | 24)).putShort((short) 12).put(sps).putShort((short) 4).put(pps);
        RtpDataPacket packet = new RtpDataPacket();
        packet.setPayload(stapA.array(), 0, stapA.capacity());

        depacketizer.consumeRtpPacket(packet, null);

        assertEquals(2, decoder.nals.size());
        assertArrayEquals(sps, decoder.nals.get(0));
        assertArrayEquals(pps, decoder.nals.get(1));
    }

    @Test
    public void aBatchOfFragmentsHandedStraightToTheDepacketizerIsReassembled() {
        byte[] idr = nal(0x65, 3000);
        // The packetizer's consumer is now the depacketizer itself, so the fragments reach it as
        // packet objects with no wire round trip.
        packetizer.setRtpConsumer(depacketizer);
        packetizer.onFrameReceived(frame(idr));
        assertEquals(1, decoder.nals.size());
        assertArrayEquals(idr, decoder.nals.get(0));
    }

    @Test
    public void senderReportGoesOutOnceEveryTwoSecondsOnTheNextChannel() throws Exception {
        // RTP goes on channel 2, and the sender report is expected on the next one, 3.
        packetizer.setRtpChannelId((byte) 2);
        packetizer.onFrameReceived(frame(nal(0x41, 100)));
        packetizer.onFrameReceived(frame(nal(0x41, 100)));
        // Two frames sent right after each other bring just one report.
        assertEquals(1, wire.reports.size());
        assertEquals(2, wire.rtpChannel);
        assertEquals(3, wire.rtcpChannel);
        RtcpSenderReport report = wire.reports.get(0);
        RtpDataPacket first = new RtpDataPacket();
        first.readFrom(ByteBuffer.wrap(wire.rtp.get(0)));
        assertEquals(first.getSSRC(), report.getSsrc());
        // The top 32 bits of the NTP timestamp are seconds since 1900; subtracting 2208988800, the
        // seconds from 1900 to 1970, gives Unix seconds, allowed to be 2 s from now.
        long ntpSeconds = report.getNtpTimestamp() >>> 32;
        assertTrue(Math.abs(ntpSeconds - 2208988800L - System.currentTimeMillis() / 1000) <= 2);

        // Two seconds later the next frame brings the next report.
        Field last = AvcPacketizer.class.getDeclaredField("lastSenderReportSent");
        last.setAccessible(true);
        last.setLong(packetizer, last.getLong(packetizer) - 2001);
        packetizer.onFrameReceived(frame(nal(0x41, 100)));
        assertEquals(2, wire.reports.size());
    }
}
