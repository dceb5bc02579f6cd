package com.opentok.media;

import com.opentok.sdp.MediaDescription;

import java.io.IOException;

/**
 * An encoder and/or decoder worked by offer and poll: input is offered, output is polled, and
 * spent output is handed back through the recycle methods so its buffers can be reused.
 *
 * @param <EI> encoder input
 * @param <EO> encoder output
 * @param <DI> decoder input
 * @param <DO> decoder output
 */
public interface Codec<EI, EO, DI, DO> {

    /**
     * @return "audio" or "video"
     */
    String getMediaType();

    void setMediaDescription(MediaDescription mediaDescription);

    MediaDescription getMediaDescription();

    void offerEncoder(EI input);

    /**
     * @return the next encoded output, or null if there is none
     */
    EO pollEncoder();

    void recycleEncoderOutput(EO spentOutput);

    void offerDecoder(DI input);

    /**
     * @return the next decoded output, or null if there is none
     */
    DO pollDecoder();

    void recycleDecoderOutput(DO spentOutput);

    void close() throws IOException;
}
