/*
 * Builds a complete publishing setup under Robolectric. An RTSP media server and a logging service
 * run on free ports that are made known through system properties, a shadowed AudioRecord plays
 * the tone, and shadowed H.264 encoder and decoder record their NAL units in encoded and decoded.
 * setUp must run before publisher is used, and tearDown undoes it, disconnecting first if the
 * publisher has not reported a disconnect. The three latches turn the publisher's listener
 * callbacks into something a test can await.
 */
package com.opentok.impl;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.opentok.Publisher;
import com.opentok.clientevents.ClientLoggerTest;
import com.opentok.media.speex.SpeexNativeCodecTest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.mediaserver.RtspMediaServer;

/**
 * A publisher of a session whose media server is the RTSP stand-in and whose logging service is a
 * test's, with a camera, a microphone (a 440 Hz tone, 20 ms a frame) and an H.264 encoder fed by
 * the run. The encoder makes NAL units from the end of each translated picture: after each
 * configure the parameter sets and a 3000-byte key frame, then 500-byte frames.
 */
public class PublisherFixture {

    /**
     * The same name ties the codec list entry to the shadowed encoder registered under it.
     */
    public static final String ENCODER = "test.h264.encoder";
    /**
     * Emitted, each behind its own start code, before every key frame; encoded records them
     * without the start code.
     */
    public static final byte[] SPS = {0x67, 0x42, (byte) 0xc0, 0x0d, (byte) 0x8c};
    public static final byte[] PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    public RtspMediaServer mediaServer;
    public ClientLoggerTest.LoggingService loggingService;
    public Camera camera;
    public ShadowSurfaceView.FakeSurfaceHolder surfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder();
    public PublisherImpl publisher;
    /** the NAL units the encoder made, in order */
    public final List<byte[]> encoded = new CopyOnWriteArrayList<byte[]>();
    /** the NAL units the subscriber's decoder was given, in order */
    public final List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();
    public final CountDownLatch started = new CountDownLatch(1);
    public final CountDownLatch failed = new CountDownLatch(1);
    public final CountDownLatch disconnected = new CountDownLatch(1);

    public void setUp() throws IOException {
        // Port 0 lets the server pick a free port, which is then published through the property
        // below.
        mediaServer = new RtspMediaServer(0);
        System.setProperty("opentok.media.port", String.valueOf(mediaServer.getPort()));
        loggingService = new ClientLoggerTest.LoggingService();

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int frame;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Sleeping 20 ms per read paces capture at one 20 ms frame at a time, as a
                    // real microphone would.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the capture thread can still see it.
                    Thread.currentThread().interrupt();
                }
                System.arraycopy(SpeexNativeCodecTest.toneFrame(frame++), 0, audioData, offsetInShorts, sizeInShorts);
                return sizeInShorts;
            }
        });

        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 320, 240)).setIsEncoder(true)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        // The first size is one NV21 picture, 320 * 240 * 3 / 2 = 115200 bytes.
        ShadowMediaCodec.addEncoder(ENCODER, new ShadowMediaCodec.CodecConfig(320 * 240 * 3 / 2, 100000,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    private boolean keyFrame;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Each configure makes the next picture a key frame, so a reconfigured
                        // encoder sends parameter sets again.
                        keyFrame = true;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] picture = new byte[in.remaining()];
                        in.get(picture);
                        if (keyFrame) {
                            emit(out, SPS);
                            emit(out, PPS);
                        }
                        // Takes the last 3000 bytes of the picture for a key frame and the last
                        // 500 otherwise; for a 115200-byte picture, a key frame covers bytes
                        // 112200 to 115199.
                        byte[] nal = Arrays.copyOfRange(picture, picture.length - (keyFrame ? 3000 : 500), picture.length);
                        // The first byte is overwritten as the NAL header: 0x65 for the key frame,
                        // 0x41 for the others.
                        nal[0] = (byte) (keyFrame ? 0x65 : 0x41);
                        emit(out, nal);
                        // Only the first picture after a configure is a key frame.
                        keyFrame = false;
                    }

                    private void emit(ByteBuffer out, byte[] nal) {
                        // Each unit gets a 4-byte start code in the output, but encoded keeps it
                        // without one.
                        out.put(new byte[] {0, 0, 0, 1});
                        out.put(nal);
                        encoded.add(nal);
                    }
                }));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(100000, 100000,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        in.position(in.position() + 4); // start code
                        // Everything after the start code is taken as one unit, so each input
                        // buffer must hold exactly one.
                        byte[] nal = new byte[in.remaining()];
                        in.get(nal);
                        decoded.add(nal);
                    }
                }));

        camera = Camera.open();
        SessionImpl session = new SessionImpl(RuntimeEnvironment.getApplication(), "partner-1", "session-1",
                new SessionImpl.SessionInfo("127.0.0.1"));
        publisher = new PublisherImpl(session, camera, surfaceHolder);
        publisher.setPublisherListener(new Publisher.PublisherListener() {
            @Override
            public void onPublisherStreamingStarted() {
                started.countDown();
            }

            @Override
            public void onPublisherFailed() {
                failed.countDown();
            }

            @Override
            public void onPublisherDisconnected() {
                disconnected.countDown();
            }
        });
    }

    /**
     * The camera's n-th picture, 320x240 NV21; no byte is 0, so no start code can appear in a NAL
     * unit made from it.
     */
    public static byte[] picture(int n) {
        byte[] picture = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < picture.length; i++) {
            // (i + n) % 251 runs from 0 to 250, so the values run from 1 to 251 and no byte is 0;
            // raising n by one shifts the pattern by one byte.
            picture[i] = (byte) (1 + (i + n) % 251);
        }
        return picture;
    }

    public void tearDown() throws IOException {
        // A publisher that already reported a disconnect is not disconnected again.
        if (publisher != null && disconnected.getCount() > 0) {
            publisher.disconnect();
        }
        // Cleared even when setUp never ran, since the source is static shadow state.
        ShadowAudioRecord.clearSource();
        // Null when setUp was never called; the media server, logging service and camera are
        // released together.
        if (mediaServer != null) {
            mediaServer.close();
            loggingService.stop();
            camera.release();
        }
    }
}
