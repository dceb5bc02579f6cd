/*
 * Plays raw audio from an input stream through the Java Sound API on the local machine. The
 * constructor only stores the stream, and play() does all the work: it treats the bytes as
 * headerless 16 kHz, 16-bit, mono, signed little-endian PCM, opens a speaker line, copies the
 * stream to the line in large chunks, and then drains and closes the line.
 */
package com.opentok.media;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Play a wave file on localhost
 */
public class PlaySound {
    private InputStream waveStream;

    /**
     * Used both as the line's internal buffer size and as the size of each read chunk.
     */
    private final int EXTERNAL_BUFFER_SIZE = 524288; // 512KB

    /**
     * Play a Stream.
     * 
     * @param waveStream
     *            of source file.
     */
    public PlaySound(InputStream waveStream) {
        this.waveStream = waveStream;
    }

    /**
     * Play a given stream
     *
     */
    public void play() throws PlayWaveException {

        AudioFormat audioFormat = new AudioFormat(16000f, 16, 1, true,false);

        // The length is given as Integer.MAX_VALUE frames, so playback ends only when the stream
        // itself returns -1.
        AudioInputStream audioInputStream = new AudioInputStream(waveStream, audioFormat, 0x7FFFFFFF);
        AudioFormat format = audioInputStream.getFormat();
        SourceDataLine auline = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);

        try {
            auline = (SourceDataLine) AudioSystem.getLine(info);
            auline.open(format, EXTERNAL_BUFFER_SIZE);
        } catch (LineUnavailableException e) {
            throw new PlayWaveException(e);
        }

        auline.start();
        int nBytesRead = 0;

        byte[] abData = new byte[EXTERNAL_BUFFER_SIZE];

        try {
            while (nBytesRead != -1) {
                try {
                    nBytesRead = audioInputStream.read(abData, 0,
                                                       abData.length);
                    // The guard keeps the final -1 from end of stream from reaching write.
                    if (nBytesRead >= 0)
                        auline.write(abData, 0, nBytesRead);
                } catch (IOException e) {
                    throw new PlayWaveException(e);
                }
            }
        } finally {
            // The finally block lets queued audio finish and frees the line even when a read
            // fails; drain blocks until the buffered audio has played.
            auline.drain();
            auline.close();
        }
    }
}
