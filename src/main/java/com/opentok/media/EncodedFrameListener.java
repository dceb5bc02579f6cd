package com.opentok.media;

/**
 * Receives encoded media frames: for video, a 4-byte big-endian length followed by one NAL unit;
 * for audio, one Speex frame.
 */
public interface EncodedFrameListener {

    /**
     * An encoded frame: length bytes of data from offset, and for a frame that came over RTP its
     * timestamp and sequence number.
     */
    public static class EncodedFrame {
        public byte[] data;
        public int offset;
        public int length;
        public long timestamp;
        public int seqno;

        public EncodedFrame(byte[] data, int offset, int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }

        public EncodedFrame(byte[] data, int offset, int length, long timestamp, int seqno) {
            this(data, offset, length);
            this.timestamp = timestamp;
            this.seqno = seqno;
        }
    }

    /**
     * @return true if the frame's data is no longer needed once this returns, so the caller may
     *         reuse it
     */
    boolean onFrameReceived(EncodedFrame encodedFrame);
}
