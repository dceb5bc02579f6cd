/*
 * Checks the Speex codec wrapper in push mode, where each offered frame is polled straight back
 * decoded, and in pull mode, where frames carry a timestamp and sequence number and polling past a
 * missing one gives a concealed frame. It also supplies toneFrame and toneRatio, which other tests
 * use to make a known 440 Hz signal and measure how much of it survives coding. The After method
 * closes the per-test codec; the pull-mode test closes its second codec itself.
 */
package com.opentok.media.speex;

import android.app.Application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opentok.media.EncodedFrameListener.EncodedFrame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under Robolectric like the capture test: a JVM loads libjnispeex into one class loader only,
 * and all test classes share one JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeexNativeCodecTest {

    private SpeexNativeCodec codec = new SpeexNativeCodec();

    @After
    public void close() throws Exception {
        codec.close();
    }

    /** One 20 ms frame of a 440 Hz tone at 16 kHz, the k-th of a continuous signal. */
    public static short[] toneFrame(int k) {
        short[] samples = new short[320];
        for (int i = 0; i < samples.length; i++) {
            // The phase uses the absolute sample index k * 320 + i, so consecutive frames join
            // with no jump: frame 1 starts at sample 320. An amplitude of 8000 stays well inside
            // the short range.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (k * 320 + i) / 16000.0));
        }
        return samples;
    }

    /** Power at the given frequency over power at an octave and a half above it. */
    public static double toneRatio(short[] samples, double hz) {
        // hz * 2.83 puts the reference near 1245 Hz for a 440 Hz tone; a ratio above 100 means the
        // tone stands far above that band.
        return power(samples, hz) / power(samples, hz * 2.83);
    }

    private static double power(short[] x, double hz) {
        // A single-frequency DFT: correlating with a cosine and a sine at hz and summing the
        // squares gives the power there. The sum is not normalized, but the ratio cancels the
        // length.
        double re = 0, im = 0;
        for (int i = 0; i < x.length; i++) {
            re += x[i] * Math.cos(2 * Math.PI * hz * i / 16000.0);
            im += x[i] * Math.sin(2 * Math.PI * hz * i / 16000.0);
        }
        return re * re + im * im;
    }

    private byte[] encode(int k) {
        codec.offerEncoder(toneFrame(k));
        byte[] frame = codec.pollEncoder();
        // Keeps a copy of exactly frame.length bytes, apart from the codec's own array.
        return Arrays.copyOf(frame, frame.length);
    }

    @Test
    public void pushModeDecodesWhatWasEncoded() {
        short[] decoded = new short[0];
        for (int k = 0; k < 10; k++) {
            byte[] frame = encode(k);
            // A wideband frame encodes to 42 bytes, as the JNI codec test also expects.
            assertEquals(42, frame.length);
            codec.offerDecoder(new EncodedFrame(frame, 0, frame.length));
            short[] samples = codec.pollDecoder();
            assertEquals(320, samples.length);
            // The decoded signal grows by 320 samples per frame, 3200 samples after ten.
            decoded = Arrays.copyOf(decoded, decoded.length + 320);
            System.arraycopy(samples, 0, decoded, decoded.length - 320, 320);
        }
        // The first two frames, 640 samples, are left out of the measurement.
        assertTrue(toneRatio(Arrays.copyOfRange(decoded, 640, decoded.length), 440) > 100);
    }

    @Test
    public void pullModeConcealsAMissingPacket() {
        // A second codec in push mode decodes every frame, giving what pull mode should return.
        SpeexNativeCodec push = new SpeexNativeCodec();
        codec.setDecoderMode(SpeexNativeCodec.Mode.PULL);
        try {
            for (int k = 0; k < 4; k++) {
                byte[] frame = encode(k);
                push.offerDecoder(new EncodedFrame(frame, 0, frame.length));
                short[] expected = push.pollDecoder();
                if (k != 2) { // packet 2 is lost
                    // In pull mode each frame carries its timestamp, k * 320, and its sequence
                    // number k, which let the codec tell that frame 2 is missing.
                    codec.offerDecoder(new EncodedFrame(frame, 0, frame.length, k * 320L, k));
                }
                short[] pulled = codec.pollDecoder();
                assertEquals(320, pulled.length);
                // Before the loss the output matches push mode exactly; at the loss it differs but
                // still carries the tone; frame 3 is checked only for length.
                if (k < 2) {
                    assertArrayEquals(expected, pulled);
                } else if (k == 2) {
                    assertFalse(Arrays.equals(expected, pulled));
                    assertTrue(toneRatio(pulled, 440) > 10);
                }
            }
        } finally {
            try {
                push.close();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }
}
