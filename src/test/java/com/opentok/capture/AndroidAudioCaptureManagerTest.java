/*
 * Drives AndroidAudioCaptureManager with a Robolectric AudioRecord whose source plays a generated
 * 440 Hz tone, and collects the encoded frames it hands to its listener. It then decodes those
 * frames with the same SpeexNativeCodec to check that the tone comes back. The second test only
 * checks that release works on a manager that was never started.
 */
package com.opentok.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.opentok.media.EncodedFrameListener;
import com.opentok.media.speex.SpeexNativeCodec;
import com.opentok.media.speex.SpeexNativeCodecTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Under Robolectric for the AudioRecord shadow, and for the reason given in SpeexNativeCodecTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidAudioCaptureManagerTest {

    @After
    public void clearSource() {
        // The source is static shadow state; clearing it keeps it from reaching later tests.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void capturedSamplesArriveAsEncodedFrames() throws Exception {
        // the microphone hears a continuous 440 Hz tone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int frame;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // The frame counter advances on each read, so the tone stays continuous from one
                // read to the next.
                System.arraycopy(SpeexNativeCodecTest.toneFrame(frame++), 0, audioData, offsetInShorts, sizeInShorts);
                return sizeInShorts;
            }
        });
        final List<byte[]> frames = new ArrayList<byte[]>();
        final CountDownLatch tenFrames = new CountDownLatch(10);
        SpeexNativeCodec codec = new SpeexNativeCodec();
        AndroidAudioCaptureManager capture = new AndroidAudioCaptureManager(codec);
        capture.setEncodedFrameListener(new EncodedFrameListener() {
            @Override
            public boolean onFrameReceived(EncodedFrame encodedFrame) {
                // Frames can keep arriving on another thread after the tenth; only the first ten
                // are kept and counted.
                if (frames.size() < 10) {
                    // Copies just offset to offset + length, since the frame's data array can hold
                    // more than this frame.
                    frames.add(Arrays.copyOfRange(encodedFrame.data, encodedFrame.offset,
                            encodedFrame.offset + encodedFrame.length));
                    tenFrames.countDown();
                }
                return true;
            }
        });
        capture.start();
        assertTrue(tenFrames.await(10, TimeUnit.SECONDS));
        capture.release();

        short[] decoded = new short[0];
        for (byte[] frame : frames) {
            // Every encoded frame must be exactly 42 bytes.
            assertEquals(42, frame.length);
            codec.offerDecoder(new EncodedFrameListener.EncodedFrame(frame, 0, frame.length));
            short[] samples = codec.pollDecoder();
            // Appends this frame's samples by growing decoded to the combined length.
            decoded = Arrays.copyOf(decoded, decoded.length + samples.length);
            System.arraycopy(samples, 0, decoded, decoded.length - samples.length, samples.length);
        }
        codec.close();
        // The first 640 decoded samples are left out; in the rest, the 440 Hz component must beat
        // everything else by a ratio over 100, as toneRatio measures it.
        assertTrue(SpeexNativeCodecTest.toneRatio(Arrays.copyOfRange(decoded, 640, decoded.length), 440) > 100);
    }

    @Test
    public void aManagerNeverStartedIsReleased() {
        new AndroidAudioCaptureManager(new SpeexNativeCodec()).release();
    }
}
