/*
 * Checks that the default audio renderer, fed by a Speex depacketizer, plays decoded tone frames
 * through Java Sound. System properties point the SourceDataLine provider at the stubs file mixer
 * provider and name the file it writes, and the After method clears the file property. Ten encoded
 * tone frames are wrapped as RTP packets with timestamps and sequence numbers, pushed through the
 * depacketizer into the renderer, and everything is closed before the file is read back and
 * measured.
 */
package com.opentok.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.opentok.media.speex.SpeexNativeCodec;
import com.opentok.media.speex.SpeexNativeCodecTest;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.codec.SpeexDepacketizer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under Robolectric for the reason given in SpeexNativeCodecTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioRendererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clear() {
        System.clearProperty("stubs.sound.file");
    }

    @Test
    public void rendersDepacketizedSpeexFramesToTheLine() throws Exception {
        // The javax.sound.sampled.SourceDataLine property picks the default line provider, so
        // lines come from the file-backed stub even on a machine with a sound card.
        System.setProperty("javax.sound.sampled.SourceDataLine", "stubs.sound.FileMixerProvider");
        File played = tmp.newFile("played.pcm");
        System.setProperty("stubs.sound.file", played.getPath());

        AudioRenderer renderer = AudioRenderer.defaultAudioRenderer();
        assertTrue(renderer instanceof JreAudioRenderer);
        // The renderer gets its own codec for decoding, separate from the encoder used to make the
        // frames.
        SpeexNativeCodec encoder = new SpeexNativeCodec();
        renderer.setCodec(new SpeexNativeCodec());
        // 16-bit, 16 kHz, mono, matching the 320-sample tone frames.
        renderer.configureInputFormat(16, 16000, 1);
        renderer.start();
        SpeexDepacketizer depacketizer = new SpeexDepacketizer();
        depacketizer.setRenderer(renderer);
        for (int k = 0; k < 10; k++) {
            encoder.offerEncoder(SpeexNativeCodecTest.toneFrame(k));
            byte[] frame = encoder.pollEncoder();
            RtpDataPacket packet = new RtpDataPacket();
            packet.setPayload(frame, 0, frame.length);
            // Each frame is 320 samples, so the timestamp advances by 320 per packet and the
            // sequence number by one.
            packet.setTS(k * 320L);
            packet.setSN((char) k);
            depacketizer.consumeRtpPacket(packet, null);
            // The encoder's output is handed back only after the depacketizer has consumed the
            // packet that carries it.
            encoder.recycleEncoderOutput(frame);
        }
        // Everything is closed before the file is read, so the check sees all that the renderer
        // wrote.
        depacketizer.close();
        renderer.release();
        encoder.close();

        byte[] pcm = Files.readAllBytes(played.toPath());
        // Ten frames of 320 samples at two bytes each give 6400 bytes.
        assertEquals(10 * 320 * 2, pcm.length);
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        // The first 640 samples, two frames, are dropped before measuring how strongly 440 Hz
        // stands out.
        assertTrue(SpeexNativeCodecTest.toneRatio(Arrays.copyOfRange(samples, 640, samples.length), 440) > 100);
    }
}
