package com.opentok.media.avc;

import com.opentok.media.Codec;

/**
 * An H.264 decoder, fed one NAL unit (without start code) at a time. The decoder is its own
 * monitor: implementations call {@link #signalDecoderMonitor()} when decoded output is ready,
 * which wakes the threads waiting on the decoder.
 */
public abstract class AvcDecoder implements Codec<Void, Void, AvcDecoder.DecoderInput, AvcDecoder.DecoderOutput> {

    /**
     * One NAL unit: length bytes of data from offset.
     */
    public static class DecoderInput {
        public byte[] data;
        public int offset;
        public int length;
    }

    /**
     * A decoded picture.
     */
    public static class DecoderOutput {
    }

    public abstract Class<Void> getInputEncodingFormat();

    public abstract Class<Void> getOutputEncodingFormat();

    public abstract Class<DecoderInput> getInputDecodingFormat();

    public abstract Class<DecoderOutput> getOutputDecodingFormat();

    public abstract boolean canEncode();

    public abstract boolean canDecode();

    /**
     * Wakes the threads waiting for decoded output.
     */
    protected void signalDecoderMonitor() {
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * Closes the decoder, waking any thread waiting for output.
     */
    @Override
    public void close() {
        signalDecoderMonitor();
    }
}
