package com.opentok.media;

/**
 * Thrown by {@link PlaySound#play()} when the stream cannot be played: no audio line could be had,
 * or the stream could not be read. The cause tells which.
 */
public class PlayWaveException extends Exception {

    private static final long serialVersionUID = 1L;

    public PlayWaveException(Throwable cause) {
        super(cause);
    }
}
