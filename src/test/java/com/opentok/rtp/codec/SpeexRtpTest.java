/*
 * Tests the Speex RTP path in both directions. SpeexPacketizer turns each encoded frame into one
 * RTP packet and hands it to a wire consumer. SpeexDepacketizer turns parsed packets back into
 * frames for an AudioRenderer. The first test checks headers, payload bytes, sequence numbers, the
 * timestamp step and the RTCP report. The second feeds the packetizer's wire bytes to the
 * depacketizer and checks that frames, timestamps and sequence numbers survive, and that closing
 * stops the renderer.
 */
package com.opentok.rtp.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opentok.media.AudioRenderer;
import com.opentok.media.EncodedFrameListener.EncodedFrame;
import com.opentok.media.speex.SpeexNativeCodec;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SpeexRtpTest {

    /**
     * Builds a 42-byte frame whose bytes count up from seed, wrapping through the byte cast, so
     * seed 2 gives 2, 3, ..., 43 and frames of different seeds can be told apart.
     */
    static byte[] speexFrame(int seed) {
        byte[] frame = new byte[42];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (seed + i);
        }
        return frame;
    }

    @Test
    public void eachSpeexFrameBecomesOnePacketAt16kHz() throws Exception {
        SpeexPacketizer packetizer = new SpeexPacketizer();
        AvcRtpTest.WireConsumer wire = new AvcRtpTest.WireConsumer();
        packetizer.setRtpConsumer(wire);
        packetizer.setRtpChannelId((byte) 0);

        // an encoder's buffer with the frame in its middle
        byte[] buffer = new byte[50];
        System.arraycopy(speexFrame(1), 0, buffer, 4, 42);
        // The packet must carry only the 42 bytes from offset 4, not the whole 50-byte buffer.
        packetizer.onFrameReceived(new EncodedFrame(buffer, 4, 42));
        // The pause makes the second frame's timestamp land at least 100 ms, or 1600 ticks at 16
        // kHz, after the first.
        Thread.sleep(100);
        packetizer.onFrameReceived(new EncodedFrame(speexFrame(2), 0, 42));

        assertEquals(2, wire.rtp.size());
        // With the RTP channel set to 0, the test expects one report and the consumer's
        // rtcpChannel to be 1.
        assertEquals(1, wire.reports.size());
        assertEquals(1, wire.rtcpChannel);
        RtpDataPacket[] packets = new RtpDataPacket[2];
        for (int i = 0; i < 2; i++) {
            packets[i] = new RtpDataPacket();
            packets[i].readFrom(ByteBuffer.wrap(wire.rtp.get(i)));
            assertEquals(96, packets[i].getPT());
            assertEquals(0, packets[i].getM());
            assertEquals(0, packets[i].getX());
            byte[] payload = Arrays.copyOfRange(packets[i].getData(), packets[i].getPayloadOffset(),
                    packets[i].getPayloadOffset() + packets[i].getPayloadLength());
            assertArrayEquals(speexFrame(i + 1), payload);
        }
        // Consecutive frames take consecutive sequence numbers.
        assertEquals(packets[0].getSN() + 1, (int) packets[1].getSN());
        long step = packets[1].getTS() - packets[0].getTS();
        // The step must be at least 16 ticks for each millisecond slept (100 ms gives 1600) and
        // under 3200, which leaves up to 100 ms for scheduling delay.
        assertTrue("step " + step, step >= 1600 && step < 1600 + 16 * 100);
    }

    /** Keeps a copy of each frame it is given, with its RTP timestamp and sequence number. */
    static class FrameRecorder extends AudioRenderer {
        final List<EncodedFrame> frames = new ArrayList<EncodedFrame>();
        boolean stopped;

        @Override
        public boolean onFrameReceived(EncodedFrame frame) {
            // Copies just the frame's bytes into a new array at offset 0, so the test can compare
            // whole arrays with speexFrame and the recorded bytes stay as received.
            frames.add(new EncodedFrame(Arrays.copyOfRange(frame.data, frame.offset, frame.offset + frame.length),
                    0, frame.length, frame.timestamp, frame.seqno));
            return true;
        }

        public void start() { }
        public void setCodec(SpeexNativeCodec codec) { }
        /**
         * Only stop is recorded, so the test can check that closing the depacketizer stops its
         * renderer.
         */
        public void stop() { stopped = true; }
        public void release() { }
        public void configureInputFormat(int sampleSizeBits, int samplingRate, int channels) { }
    }

    @Test
    public void speexFramesArePacketizedAndDepacketizedToTheRenderer() throws Exception {
        SpeexPacketizer packetizer = new SpeexPacketizer();
        AvcRtpTest.WireConsumer wire = new AvcRtpTest.WireConsumer();
        packetizer.setRtpConsumer(wire);
        for (int i = 0; i < 3; i++) {
            packetizer.onFrameReceived(new EncodedFrame(speexFrame(i), 0, 42));
        }

        SpeexDepacketizer depacketizer = new SpeexDepacketizer();
        FrameRecorder renderer = new FrameRecorder();
        depacketizer.setRenderer(renderer);
        List<RtpDataPacket> packets = new ArrayList<RtpDataPacket>();
        for (byte[] bytes : wire.rtp) {
            RtpDataPacket packet = new RtpDataPacket();
            packet.readFrom(ByteBuffer.wrap(bytes));
            packets.add(packet);
        }
        // The packets are parsed from the packetizer's serialized bytes, so the round trip covers
        // the wire form and not just the packetizer's objects.
        depacketizer.consumeRtpPackets(new ArrayList<RtpPacket>(packets), null);
        depacketizer.close();

        assertEquals(3, renderer.frames.size());
        for (int i = 0; i < 3; i++) {
            EncodedFrame frame = renderer.frames.get(i);
            assertArrayEquals(speexFrame(i), frame.data);
            // Each frame keeps the timestamp and sequence number of the packet that carried it.
            assertEquals(packets.get(i).getTS(), frame.timestamp);
            assertEquals(packets.get(i).getSN(), frame.seqno);
        }
        assertTrue(renderer.stopped);
    }
}
