/*
 * Reassembles H.264 NAL units from RTP payloads and hands each one to the AvcDecoder set on this
 * object. The low five bits of the first payload byte pick the path. Aggregation packets are split
 * into their NAL units, and fragmentation units are gathered in a growing buffer until the end
 * fragment arrives. Any other type is forwarded as a single NAL unit. Decoder inputs point into
 * the packet array or the reassembly buffer, not into copies. setAvcDecoder must be called before
 * packets, a media description or close reach this object.
 */
package com.opentok.rtp.codec;

import com.opentok.media.avc.AvcDecoder;
import com.opentok.rtp.RtpConsumer;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;
import com.opentok.sdp.MediaDescription;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvcDepacketizer implements RtpConsumer {

    private static Logger logger = LoggerFactory.getLogger("opentok-rtp-avc");

    private AvcDecoder avcDecoder;

    @Override
    public void consumeRtpPacket(RtpPacket rtpPacket, CompletionHandler ch) {
        if (!(rtpPacket instanceof RtpDataPacket))
            return;

        RtpDataPacket rtpDataPacket = (RtpDataPacket) rtpPacket;
        byte[] data = rtpDataPacket.getData();
        int offset = rtpDataPacket.getPayloadOffset();
        int length = rtpDataPacket.getPayloadLength();

        // For example, a first byte of 0x7C has type 28 (FU-A), while 0x65 has type 5 and takes
        // the single-unit path.
        int nal_unit_type = (data[offset] & 0x1f);

        switch (nal_unit_type) {
        case 24: /* STAP-A */
        case 25: /* STAP-B */
            unpackSingleTimeAggregationPacket(nal_unit_type, data, offset, length);
            break;
        case 28: /* FU-A */
        case 29: /* FU-B */
            concatenateFragmentationUnit(nal_unit_type, data, offset, length);
            break;
        default:
            // single NAL unit packet, passed on as is
            AvcDecoder.DecoderInput decoderInput = new AvcDecoder.DecoderInput();
            decoderInput.data = data;
            decoderInput.offset = offset;
            decoderInput.length = length;
            avcDecoder.offerDecoder(decoderInput);
            break;
        }

    }

    @Override
    public void consumeRtpPackets(List<RtpPacket> rtpPackets, CompletionHandler ch) {
        for (RtpPacket rtpPacket : rtpPackets)
            consumeRtpPacket(rtpPacket, ch);
    }

    /**
     * Holds the NAL unit being rebuilt from FU packets. Its array is cleared and reused for the
     * next unit, so a decoder input built from it stays valid only until the next fragment is
     * processed.
     */
    private ByteBuffer fragmentationUnitBuffer = ByteBuffer.allocate(4096);

    private void unpackSingleTimeAggregationPacket(int nal_unit_type, byte[] data, int offset, int length) {
        /* Unpack RFC3984 section 5.7 aggregation packet */
        ByteBuffer packetDataBuffer = ByteBuffer.wrap(data, offset, length);

        byte header = packetDataBuffer.get();

        assert nal_unit_type == (header & 0x1f);
        assert 24 == nal_unit_type || 25 == nal_unit_type;

        if (25 == nal_unit_type) {
            // STAP-B carries a 16-bit decoding order number after the header, and it is read here
            // only to skip it.
            packetDataBuffer.getChar(); // don't care about decoding order
        }

        int aggregationUnitCounter = 0;
        while (packetDataBuffer.remaining() > 0) {
            if (packetDataBuffer.remaining() < 2) {
                logger.warn("truncated aggregation unit header in STAP packet");
                break;
            }
            // Each unit size is a 16-bit big-endian count, read unsigned through getChar.
            char naluLength = packetDataBuffer.getChar();
            if (naluLength > packetDataBuffer.remaining()) {
                logger.warn("aggregation unit length exceeds STAP packet payload");
                break;
            }
            AvcDecoder.DecoderInput decoderInput = new AvcDecoder.DecoderInput();
            decoderInput.data = packetDataBuffer.array();
            // ByteBuffer.wrap keeps the whole array as backing, so position() is an absolute index
            // into data and serves directly as the offset.
            decoderInput.offset = packetDataBuffer.position();
            decoderInput.length = naluLength;
            avcDecoder.offerDecoder(decoderInput);
            ((Buffer) packetDataBuffer).position(packetDataBuffer.position() + naluLength);
            aggregationUnitCounter++;
        }
    }

    private void concatenateFragmentationUnit(int nal_unit_type, byte[] data, int offset, int length) {
        /* unpack RFC3984 section 5.8 fragmentation unit */

        // check for available buffer space
        if (fragmentationUnitBuffer.remaining() <= length) {
            // Grows the buffer before writing. At most length - 1 bytes are written (one header
            // byte plus length - 2 payload bytes), so remaining above length always fits.
            expandFragmentationUnitBuffer(length);
        }

        // make a copy of headers from packet
        int start_bit = data[offset + 1] & 0x80;
        int end_bit = data[offset + 1] & 0x40;
        // Rebuilds the original NAL header from the FU indicator's top three bits (F and NRI) and
        // the FU header's type bits. For example, indicator 0x7C and header 0x85 give 0x65.
        byte nal_header = (byte) ((data[offset + 0] & 0xe0) | (data[offset + 1] & 0x1f));

        // concatenate fu payload
        if (start_bit > 0) {
            // a new unit starts: drop what is left of one whose end fragment was lost
            ((Buffer) fragmentationUnitBuffer).clear();
            fragmentationUnitBuffer.put(nal_header);
        }
        // Skips the two FU bytes. Middle and end fragments are appended after whatever is already
        // buffered.
        fragmentationUnitBuffer.put(data, offset + 2, length - 2);

        if (end_bit > 0) {
            // notify decoder on reassembled nal
            AvcDecoder.DecoderInput decoderInput = new AvcDecoder.DecoderInput();
            decoderInput.data = fragmentationUnitBuffer.array();
            decoderInput.offset = 0;
            decoderInput.length = fragmentationUnitBuffer.position();
            avcDecoder.offerDecoder(decoderInput);
            ((Buffer) fragmentationUnitBuffer).clear();
        }
    }

    private void expandFragmentationUnitBuffer(int bytesNeeded) {

        ByteBuffer oldBuffer = fragmentationUnitBuffer;
        // Capacity at least doubles. With 4096 bytes, 3000 of them used, a 1500-byte packet leaves
        // remaining 1096 too small, so the new buffer gets max(5596, 8192) = 8192 and keeps the
        // 3000 buffered bytes.
        fragmentationUnitBuffer = ByteBuffer.allocate(Math.max(oldBuffer.capacity() + bytesNeeded, oldBuffer.capacity() * 2));
        ((Buffer) oldBuffer).flip();
        fragmentationUnitBuffer.put(oldBuffer);
    }

    /**
     * @return the avcDecoder
     */
    public AvcDecoder getAvcDecoder() {
        return avcDecoder;
    }

    @Override
    public void setMediaDescription(MediaDescription description) {
        avcDecoder.setMediaDescription(description);
    }

    @Override
    public void close() throws IOException {
        avcDecoder.close();
    }

    /**
     * @param avcDecoder
     *            the avcDecoder to set
     */
    public void setAvcDecoder(AvcDecoder avcDecoder) {
        this.avcDecoder = avcDecoder;
    }

}
