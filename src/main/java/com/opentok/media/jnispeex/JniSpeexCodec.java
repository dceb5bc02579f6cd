package com.opentok.media.jnispeex;

import java.util.concurrent.locks.ReentrantLock;

public class JniSpeexCodec {
    // the id number of the native codec instance we're associated with, set from native code.
    private long nativeInstanceId = -1;

    static {
        System.loadLibrary("jnispeex");
    }

    /**
     * Fetches a native codec instance to associate with the JNI wrapper instance. This will throw a runtime
     * exception if none of the native codec instances are available.
     */
    public JniSpeexCodec() {
        // allocate a native codec instance
        if (!init())
            throw new RuntimeException("no jnispeex instances available");
    }

    private void setNativeInstanceId(long id) {
        nativeInstanceId = id;
    }
    
    private long getNativeInstanceId() {
        return nativeInstanceId;
    }

    private ReentrantLock lock = new ReentrantLock();
    
    /**
     * Lock the jnispeex native codec instance associated with this object then offer the input to the native object's
     * pull-mode decoder.
     * <b>see Also:</b> {@link #pollFrame(short[])}
     * 
     * @param encodedFrame a speex bitstream frame
     * @param timestamp the RTP timestamp of the frame
     * @param seqno the RTP sequence number
     * @return the result of the native call
     */
    public boolean offerFrame(byte[] encodedFrame, long timestamp, int seqno) {
        lock.lock();
        try {
            return offerFrameNative(encodedFrame, timestamp, seqno);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lock the jnispeex native codec instance associated with this object then poll a new frame from the native
     * object's pull-mode decoder.
     * 
     * @param samples a caller allocated short array to be filled with raw PCM data
     * @return the result of the native call
     */
    public int pollFrame(short[] samples) {
        lock.lock();
        try {
            return pollFrameNative(samples);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lock the jnispeex native codec instance associated with this object then encode one frame.
     * 
     * @param samples the PCM samples to encode
     * @param encodedFrame an array big enough to hold the encoded data
     * @return the result of the native call
     */
    public int encodeFrame(short[] samples, byte[] encodedFrame) {
        lock.lock();
        try {
            return encodeFrameNative(samples, encodedFrame);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Lock the jnispeex native codec instance associated with this object then decode one frame.
     * 
     * @param encodedFrame the data to decode
     * @param samples the array receiving the decoded PCM data
     * @return the result of the native call
     */
    public int decodeFrame(byte[] encodedFrame, short[] samples) {
        lock.lock();
        try {
            return decodeFrameNative(encodedFrame, samples);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void finalize() {
        if (getNativeInstanceId() > 0) {
            close();
        }
    }

    private native boolean init();
    
    private native boolean offerFrameNative(byte[] encodedFrame, long timestamp, int seqno);

    private native int pollFrameNative(short[] samples);
    
    private native int encodeFrameNative(short[] samples, byte[] encodedFrame);

    private native int decodeFrameNative(byte[] encodedFrame, short[] samples);

    /**
     * Closes the native codec instance associated with this object.
     * 
     * @return the result of the native call
     */
    public native boolean close();
}
