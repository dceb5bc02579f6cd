/*
 * Adapts one native Speex codec instance to the generic codec interface, turning PCM short arrays
 * into encoded byte frames and encoded frames back into PCM. Encoding is eager: each offerEncoder
 * call encodes at once and queues the result for pollEncoder. Decoding follows the chosen mode. In
 * PUSH mode offerDecoder decodes and queues the result; in PULL mode frames go to the native
 * pull-mode decoder and pollDecoder asks it for output. Output arrays come from pools that callers
 * refill through the recycle methods.
 */
package com.opentok.media.speex;

import com.opentok.media.Codec;
import com.opentok.media.EncodedFrameListener;
import com.opentok.media.jnispeex.JniSpeexCodec;
import com.opentok.sdp.MediaDescription;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * High-level Speex implementation using the low-level {@link com.opentok.media.jnispeex.JniSpeexCodec} JNI
 * interface. Output buffers are pooled and can be handed back through the recycle methods.
 */
public class SpeexNativeCodec implements Codec<short[], byte[], EncodedFrameListener.EncodedFrame, short[]> {

    public static final String SPEEX_CODEC_NAME = "SPEEX";

    /**
     * Created with the object, so building this codec throws a RuntimeException when the native
     * library has no free instance.
     */
    private JniSpeexCodec codec = new JniSpeexCodec();
    private ConcurrentLinkedQueue<byte[]> encodedFrameQueue = new ConcurrentLinkedQueue<byte[]>();
    private ConcurrentLinkedQueue<byte[]> recycledFrameQueue = new ConcurrentLinkedQueue<byte[]>();
    private ConcurrentLinkedQueue<short[]> decodedSampleQueue = new ConcurrentLinkedQueue<short[]>();
    private ConcurrentLinkedQueue<short[]> recycledSampleQueue = new ConcurrentLinkedQueue<short[]>();

    public enum Mode {
        PUSH, PULL
    }

    /**
     * Read on every offerDecoder and pollDecoder call, and both must see the same mode. PUSH
     * output waits in decodedSampleQueue, while PULL output stays inside the native decoder.
     */
    private Mode decoderMode = Mode.PUSH;
    
    public void setDecoderMode(Mode mode) {
        decoderMode = mode;
    }

    @Override
    public String getMediaType() {
        return "audio";
    }

    @Override
    public void setMediaDescription(MediaDescription mediaDescription) {
    }

    @Override
    public MediaDescription getMediaDescription() {
        return null;
    }

    private byte[] getFrameBuffer() {
        // Recycled arrays are reused without a length check, so only arrays that came from this
        // codec should be handed back.
        byte[] frameBuffer = recycledFrameQueue.poll();
        if (frameBuffer == null) {
            frameBuffer = new byte[42];
        }
        return frameBuffer;
    }

    private short[] getSampleBuffer() {
        short[] sampleBuffer = recycledSampleQueue.poll();
        if (sampleBuffer == null) {
            sampleBuffer = new short[320];
        }
        return sampleBuffer;
    }

    public Class<short[]> getInputEncodingFormat() {
        return short[].class;
    }

    public Class<byte[]> getOutputEncodingFormat() {
        return byte[].class;
    }

    public Class<EncodedFrameListener.EncodedFrame> getInputDecodingFormat() {
        return EncodedFrameListener.EncodedFrame.class;
    }

    public Class<short[]> getOutputDecodingFormat() {
        return short[].class;
    }

    public boolean canEncode() {
        return true;
    }

    public boolean canDecode() {
        return true;
    }

    @Override
    public void offerEncoder(short[] input) {
        byte[] encodedFrame = getFrameBuffer();
        codec.encodeFrame(input, encodedFrame);
        // Frames come out of pollEncoder in the same order they were offered.
        encodedFrameQueue.offer(encodedFrame);
    }

    @Override
    public byte[] pollEncoder() {
        return encodedFrameQueue.poll();
    }

    @Override
    public void offerDecoder(EncodedFrameListener.EncodedFrame input) {
        switch (decoderMode) {
            case PUSH:
                short[] samples = getSampleBuffer();
                codec.decodeFrame(input.data, samples);
                decodedSampleQueue.offer(samples);
                break;
            case PULL:
                codec.offerFrame(input.data, input.timestamp, input.seqno);
                break;
            default:
                break;
        }
    }

    @Override
    public short[] pollDecoder() {
        switch (decoderMode) {
            case PUSH:
                return decodedSampleQueue.poll();
            case PULL:
                // PUSH mode returns null once its queue is empty, but this path hands out a buffer
                // on every call, so the result here is never null.
                short[] samples = getSampleBuffer();
                codec.pollFrame(samples);
                return samples;
            default:
                return null;
        }
    }

    @Override
    public void recycleEncoderOutput(byte[] spentOutput) {
        // Returns an array to the pool that getFrameBuffer draws from before it allocates.
        recycledFrameQueue.offer(spentOutput);
    }

    @Override
    public void recycleDecoderOutput(short[] spentOutput) {
        recycledSampleQueue.offer(spentOutput);
    }

    @Override
    public void close() throws IOException {
        codec.close();
    }

    public void flush() {
    }
}
