/*
 * Checks the JNI Speex codec directly and its failure to load without the native library. One
 * wideband frame of 320 samples encodes to 42 bytes and decodes to 320 samples; sample arrays of
 * the wrong length give negative results; close returns true only the first time, and encoding
 * fails after it. The loading case runs CreateCodec in a child JVM whose java.library.path is an
 * empty temporary directory and checks what it prints.
 */
package com.opentok.media.jnispeex;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.opentok.media.speex.SpeexNativeCodecTest;

import java.io.File;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under Robolectric for the reason given in SpeexNativeCodecTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JniSpeexCodecTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodesAndDecodesWidebandFrames() {
        JniSpeexCodec codec = new JniSpeexCodec();
        byte[] frame = new byte[42];
        short[] samples = new short[320];
        assertEquals(42, codec.encodeFrame(SpeexNativeCodecTest.toneFrame(0), frame));
        assertEquals(320, codec.decodeFrame(frame, samples));
        // a frame is 320 samples: shorter arrays are refused
        assertTrue(codec.encodeFrame(new short[160], frame) < 0);
        assertTrue(codec.decodeFrame(frame, new short[160]) < 0);
        assertTrue(codec.close());
        // A second close reports false, and a closed codec refuses to encode.
        assertFalse(codec.close());
        assertTrue(codec.encodeFrame(SpeexNativeCodecTest.toneFrame(0), frame) < 0);
    }

    /** Creates a codec; run in a JVM whose java.library.path lacks libjnispeex. */
    public static class CreateCodec {
        public static void main(String[] args) {
            try {
                new JniSpeexCodec();
                System.out.print("created");
            } catch (Throwable t) {
                // Prints the throwable's toString, its class name then its message, which the
                // parent test matches.
                System.out.print(t);
            }
        }
    }

    @Test
    public void missingLibraryIsAnUnsatisfiedLinkError() throws Exception {
        File java = new File(System.getProperty("java.home"), "bin/java");
        // Same java binary and class path as this JVM, so CreateCodec and JniSpeexCodec load, but
        // the library path is the empty temporary folder.
        Process process = new ProcessBuilder(java.getPath(), "-Djava.library.path=" + tmp.getRoot(),
                "-cp", System.getProperty("java.class.path"), CreateCodec.class.getName()).start();
        // The \A delimiter makes the whole output one token, read before waiting for the process
        // to end.
        String out = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        process.waitFor();
        // The output is the assertion message, so a failure shows what the child printed.
        assertTrue(out, out.startsWith("java.lang.UnsatisfiedLinkError: no jnispeex in java.library.path"));
    }
}
