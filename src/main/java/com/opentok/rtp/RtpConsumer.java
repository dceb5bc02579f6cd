package com.opentok.rtp;

import com.opentok.sdp.MediaDescription;

import java.io.IOException;
import java.util.List;

/**
 * Takes RTP packets, e.g. to depacketize them or to send them. The consumer reports through the
 * CompletionHandler when it no longer needs a packet, so its producer may reuse it.
 */
public interface RtpConsumer {

    interface CompletionHandler {
        void rtpPacketConsumptionCompleted(RtpPacket rtpPacket);
    }

    void consumeRtpPacket(RtpPacket rtpPacket, CompletionHandler ch);

    void consumeRtpPackets(List<RtpPacket> rtpPackets, CompletionHandler ch);

    /**
     * Gives the consumer the media description of the track its packets belong to.
     */
    void setMediaDescription(MediaDescription description);

    void close() throws IOException;
}
