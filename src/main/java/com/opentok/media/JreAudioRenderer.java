package com.opentok.media;

import com.opentok.media.speex.SpeexNativeCodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An audio renderer for the JRE: decodes each Speex frame with a {@link SpeexNativeCodec} and
 * plays the PCM on a javax.sound {@link SourceDataLine}.
 */
public class JreAudioRenderer extends AudioRenderer {

    private static Logger logger = LoggerFactory.getLogger("opentok-audio-renderer");

    private SpeexNativeCodec codec;
    // 16 kHz, 16-bit, mono, signed, little-endian, like the Speex frames until configured otherwise
    private AudioFormat format = new AudioFormat(16000f, 16, 1, true, false);
    private SourceDataLine line;

    @Override
    public synchronized void start() {
        if (line != null) {
            return;
        }
        try {
            line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
        } catch (LineUnavailableException e) {
            logger.error("no audio line to render to", e);
            line = null;
        }
    }

    @Override
    public void setCodec(SpeexNativeCodec speexNativeCodec) {
        codec = speexNativeCodec;
    }

    @Override
    public synchronized void stop() {
        if (line != null) {
            line.drain();
            line.close();
            line = null;
        }
    }

    @Override
    public synchronized void release() {
        stop();
        if (codec != null) {
            try {
                codec.close();
            } catch (IOException e) {
                logger.warn("closing the codec failed", e);
            }
            codec = null;
        }
    }

    @Override
    public synchronized void configureInputFormat(int sampleSizeBits, int samplingRate, int numberOfChannels) {
        format = new AudioFormat(samplingRate, sampleSizeBits, numberOfChannels, true, false);
    }

    /**
     * Decodes the frame and plays it. The frame's data is not kept.
     *
     * @return false if the renderer is not started, so nothing was played
     */
    @Override
    public synchronized boolean onFrameReceived(EncodedFrame encodedFrame) {
        if (line == null) {
            return false;
        }
        codec.offerDecoder(encodedFrame);
        short[] samples = codec.pollDecoder();
        if (samples != null) {
            ByteBuffer pcm = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            pcm.asShortBuffer().put(samples);
            line.write(pcm.array(), 0, pcm.capacity());
            codec.recycleDecoderOutput(samples);
        }
        return true;
    }
}
