package com.opentok.rtp;

import java.util.List;

/**
 * Produces RTP packets and hands them to its consumer, which completes them back through
 * {@link #rtpPacketConsumptionCompleted(RtpPacket)}. With no consumer set, a produced packet is
 * completed at once (dropped).
 */
public abstract class RtpProducer implements RtpConsumer.CompletionHandler {

    private RtpConsumer rtpConsumer;

    public RtpConsumer getRtpConsumer() {
        return rtpConsumer;
    }

    public void setRtpConsumer(RtpConsumer rtpConsumer) {
        this.rtpConsumer = rtpConsumer;
    }

    protected void rtpPacketProduced(RtpPacket rtpPacket) {
        RtpConsumer consumer = rtpConsumer;
        if (consumer == null) {
            rtpPacketConsumptionCompleted(rtpPacket);
        } else {
            consumer.consumeRtpPacket(rtpPacket, this);
        }
    }

    protected void rtpPacketsProduced(List<RtpPacket> rtpPackets) {
        RtpConsumer consumer = rtpConsumer;
        if (consumer == null) {
            for (RtpPacket rtpPacket : rtpPackets) {
                rtpPacketConsumptionCompleted(rtpPacket);
            }
        } else {
            consumer.consumeRtpPackets(rtpPackets, this);
        }
    }

    /**
     * Called once a produced packet has been consumed; the packet may be reused from then on.
     */
    @Override
    public void rtpPacketConsumptionCompleted(RtpPacket rtpPacket) {
    }

    /**
     * @return the channel the produced RTP packets go out on (RTCP on the next one)
     */
    public abstract byte getRtpChannelId();

    public abstract void setRtpChannelId(byte rtpChannelId);
}
