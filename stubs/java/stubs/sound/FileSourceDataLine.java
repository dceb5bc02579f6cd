/*
 * Stand-in for an audio output device: a SourceDataLine of FileMixer that writes the PCM bytes it
 * is given to a file (see FileMixerProvider) instead of a sound card. A file that cannot be
 * written makes the line unavailable.
 */
package stubs.sound;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class FileSourceDataLine implements SourceDataLine {

    public static final String FILE_PROPERTY = "stubs.sound.file";

    private final FileMixer mixer;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    private AudioFormat format = new AudioFormat(16000f, 16, 1, true, false);
    private int bufferSize;
    private OutputStream out;
    private volatile boolean running;
    private long framesWritten;

    FileSourceDataLine(FileMixer mixer) {
        this.mixer = mixer;
    }

    public static File outputFile() {
        return new File(System.getProperty(FILE_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "sound-line.pcm").getPath()));
    }

    @Override
    public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        if (out != null) {
            return;
        }
        if (!FileMixer.SOURCE_INFO.isFormatSupported(format)) {
            throw new IllegalArgumentException("format not supported: " + format);
        }
        try {
            out = new FileOutputStream(outputFile());
        } catch (IOException e) {
            throw new LineUnavailableException("cannot write " + outputFile() + ": " + e.getMessage());
        }
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() * format.getFrameSize();
        framesWritten = 0;
        mixer.lineOpened(this);
        fire(LineEvent.Type.OPEN);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format);
    }

    /**
     * This stub writes to the file at once and never blocks, unlike a Java Sound SourceDataLine,
     * whose write blocks until the data fits in its buffer, so playback here runs faster than real
     * time.
     */
    @Override
    public synchronized int write(byte[] b, int off, int len) {
        if (len % format.getFrameSize() != 0) {
            throw new IllegalArgumentException("not a whole number of frames: " + len);
        }
        if (out == null) {
            return 0;
        }
        try {
            out.write(b, off, len);
        } catch (IOException e) {
            return 0;
        }
        framesWritten += len / format.getFrameSize();
        return len;
    }

    @Override
    public synchronized void drain() {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                // nothing more can be played
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void start() {
        running = true;
        fire(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        running = false;
        fire(LineEvent.Type.STOP);
    }

    @Override
    public synchronized void close() {
        if (out == null) {
            return;
        }
        running = false;
        try {
            out.close();
        } catch (IOException e) {
            // the bytes written so far stay in the file
        }
        out = null;
        mixer.lineClosed(this);
        fire(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized boolean isOpen() {
        return out != null;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isActive() {
        return running;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * Always the whole buffer size in this stub, unlike a real line, where it is the space still
     * free in the buffer.
     */
    @Override
    public int available() {
        return bufferSize;
    }

    @Override
    public int getFramePosition() {
        return (int) framesWritten;
    }

    @Override
    public long getLongFramePosition() {
        return framesWritten;
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (framesWritten * 1000000L / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return new DataLine.Info(SourceDataLine.class, format);
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("control not supported: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    private void fire(LineEvent.Type type) {
        for (LineListener listener : listeners) {
            listener.update(new LineEvent(this, type, framesWritten));
        }
    }
}
