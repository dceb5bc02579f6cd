/*
 * Checks PlaySound against the stubs file mixer provider: Before routes the Java Sound source line
 * to that provider and names a temporary file for it to write, and After clears the file property.
 * One test expects the played file to hold exactly the input bytes; the other points the provider
 * at a file in a missing directory and expects the line failure wrapped in PlayWaveException.
 */
package com.opentok.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.LineUnavailableException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaySoundTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File played;

    @Before
    public void useFileLine() throws Exception {
        // the stand-in audio device, even on a machine that has a real one
        System.setProperty("javax.sound.sampled.SourceDataLine", "stubs.sound.FileMixerProvider");
        played = tmp.newFile("played.pcm");
        System.setProperty("stubs.sound.file", played.getPath());
    }

    @After
    public void clear() {
        System.clearProperty("stubs.sound.file");
    }

    @Test
    public void playsRawPcmStreamToTheEnd() throws Exception {
        byte[] pcm = new byte[16000 * 2 + 6]; // one second and three samples of 16 kHz 16-bit mono
        for (int i = 0; i < pcm.length; i++) {
            // Bytes follow i * 7 truncated to a byte, so a dropped, repeated or reordered byte
            // changes the file.
            pcm[i] = (byte) (i * 7);
        }
        new PlaySound(new ByteArrayInputStream(pcm)).play();
        assertArrayEquals(pcm, Files.readAllBytes(played.toPath()));
    }

    @Test
    public void unavailableLineIsReportedAsPlayWaveException() throws Exception {
        // The missing parent directory keeps the line from opening, and the cause must be the
        // LineUnavailableException.
        System.setProperty("stubs.sound.file", new File(tmp.getRoot(), "missing/played.pcm").getPath());
        try {
            new PlaySound(new ByteArrayInputStream(new byte[64])).play();
            fail();
        } catch (PlayWaveException e) {
            assertTrue(e.getCause() instanceof LineUnavailableException);
        }
    }
}
