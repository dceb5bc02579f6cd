/*
 * Copies each Speex RTP payload into a byte array and hands it to the AudioRenderer as an encoded
 * frame, along with the packet's timestamp and sequence number. Arrays go back to a pool for reuse
 * only when the renderer reports it is done with them.
 */
package com.opentok.rtp.codec;

import com.opentok.media.AudioRenderer;
import com.opentok.media.EncodedFrameListener;
import com.opentok.rtp.RtpConsumer;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.RtpPacket;
import com.opentok.sdp.MediaDescription;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpeexDepacketizer implements RtpConsumer {

    private static Logger logger = LoggerFactory.getLogger("opentok-rtp-speex");

    private AudioRenderer renderer;
    private ConcurrentLinkedQueue<byte[]> frameBufferPool = new ConcurrentLinkedQueue<byte[]>();

    private byte[] getFrameBuffer(int size) {
        byte[] res = frameBufferPool.poll();
        // A pooled array is kept only if its length matches the payload. For example, a pooled
        // 38-byte array and a 42-byte payload give a new 42-byte array, and the pooled one is
        // dropped.
        if (res == null || res.length != size) {
            res = new byte[size];
        }
        return res;
    }

    @Override
    public void consumeRtpPacket(RtpPacket rtpPacket, CompletionHandler ch) {

        if (!(rtpPacket instanceof RtpDataPacket))
            return;

        RtpDataPacket dataPacket = (RtpDataPacket) rtpPacket;
        ByteBuffer payload = dataPacket.getPayloadBuffer();

        byte[] frame = getFrameBuffer(dataPacket.getPayloadLength());
        payload.get(frame);

        if (renderer != null) {
            if (renderer.onFrameReceived(new EncodedFrameListener.EncodedFrame(frame, 0, frame.length,
                    dataPacket.getTS(), dataPacket.getSN()))) {
                // Only a true result returns the array to the pool. With no renderer, or with a
                // false result, the array is not reused.
                frameBufferPool.offer(frame);
            }
        }
    }
    
    @Override
    public void consumeRtpPackets(List<RtpPacket> rtpPackets, CompletionHandler ch) {
        for (RtpPacket rtpPacket : rtpPackets)
            consumeRtpPacket(rtpPacket, ch);
    }

    @Override
    public void setMediaDescription(MediaDescription description) {
        logger.warn("unimplemnted function setMediaDescription");
    }

    @Override
    public void close() throws IOException {
        if (renderer != null) {
            // Closing stops the renderer and releases nothing else.
            renderer.stop();
        }
    }

    /**
     * @param renderer
     *            the renderer to set
     */
    public void setRenderer(AudioRenderer renderer) {
        this.renderer = renderer;
    }

}
