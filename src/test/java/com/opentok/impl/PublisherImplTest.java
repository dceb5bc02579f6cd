/*
 * Runs a publisher end to end against an RTSP media server stub, using a PublisherFixture that
 * supplies the camera, the preview surface holder, the started, failed and disconnected latches,
 * and the lists of encoded and decoded NAL units. Each test sets what to publish, connects, then
 * drives the publisher with shadow camera pictures or lets audio run, and waits on the latches.
 * Afterwards it inspects what the server kept for the stream: the announced SDP, the tracks set
 * up, whether it was torn down, and the packets on each interleaved channel. Audio is checked by
 * re-encoding the same tone, and video by depacketizing into a decoder and comparing with the
 * encoder's slices.
 */
package com.opentok.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.opentok.media.AudioRenderer;
import com.opentok.media.avc.AndroidAvcDecoder;
import com.opentok.media.speex.SpeexNativeCodec;
import com.opentok.media.speex.SpeexNativeCodecTest;
import com.opentok.rtp.RtpDataPacket;
import com.opentok.rtp.codec.AvcDepacketizer;
import com.opentok.rtp.codec.SpeexDepacketizer;
import com.opentok.rtsp.RtspClientDriver;
import com.opentok.sdp.MediaDescription;
import com.opentok.sdp.SDPFactory;
import com.opentok.sdp.SessionDescription;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.mediaserver.RtspMediaServer;

/** Under Robolectric, with the application class of the other library tests (see SpeexNativeCodecTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublisherImplTest {

    /**
     * A fresh fixture for every test, because JUnit makes a new instance of the class per test
     * method; setUp and tearDown below run it around that test.
     */
    private PublisherFixture run = new PublisherFixture();

    @Before
    public void setUp() throws Exception {
        run.setUp();
    }

    @After
    public void tearDown() throws Exception {
        run.tearDown();
    }

    @Test
    public void publishesCameraAndMicrophoneUntilThePreviewSurfaceGoes() throws Exception {
        run.publisher.connect();
        // camera pictures, until streaming has gone on for 2.5 s (past the video sender report's 2 s)
        long streamingSince = 0;
        // The loop stops only after the started latch has been released and 2.5 s more have
        // passed. At about 30 ms per picture, a start seen at n = 40 means roughly 83 more
        // pictures; the n < 300 check fails a publisher that never starts.
        for (int n = 0; streamingSince == 0 || System.currentTimeMillis() - streamingSince < 2500; n++) {
            shadowOf(run.camera).invokePreviewCallback(PublisherFixture.picture(n));
            Thread.sleep(30);
            // A started count of zero means streaming has begun, so the 2.5 s clock is set once,
            // at the first picture after that.
            if (streamingSince == 0 && run.started.getCount() == 0) {
                streamingSince = System.currentTimeMillis();
            }
            assertTrue(n < 300);
        }
        // The loop goes over a copy of the registered callbacks, so a callback that unregisters
        // itself during surfaceDestroyed cannot disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(run.surfaceHolder.getCallbacks())) {
            callback.surfaceDestroyed(run.surfaceHolder);
        }
        // Losing the preview surface is what ends publishing here: the test expects a disconnect
        // and the camera preview to stop with no explicit disconnect call.
        assertTrue(run.disconnected.await(5, TimeUnit.SECONDS));
        assertFalse(shadowOf(run.camera).isPreviewing());

        RtspMediaServer.Stream stream = run.mediaServer.getStreams().get(0);
        assertTrue(stream.tornDown);
        // Audio is set up first as trackID=0 and video as trackID=1, matching the order of the
        // media descriptions read below.
        assertEquals(Arrays.asList("trackID=0", "trackID=1"), stream.setUpTracks);
        SessionDescription sdp = SDPFactory.parseSessionDescription(stream.sdp);
        MediaDescription audio = sdp.getMediaDescriptions().get(0);
        MediaDescription video = sdp.getMediaDescriptions().get(1);
        assertEquals("96 speex/16000/1", audio.getAttribute("rtpmap").getValue());
        // The video fmtp must carry the fixture's SPS and PPS as unwrapped Base64, joined by a
        // comma after sprop-parameter-sets.
        assertEquals("97 packetization-mode=1;sprop-parameter-sets="
                + Base64.encodeToString(PublisherFixture.SPS, Base64.NO_WRAP) + ","
                + Base64.encodeToString(PublisherFixture.PPS, Base64.NO_WRAP), video.getAttribute("fmtp").getValue());
        // The channels are numbered per track: 0 is audio RTP, 2 is video RTP and 3 is video RTCP,
        // as the getPackets calls here use them.
        assertSpeexFrames(stream.getPackets(0));
        assertFalse(stream.getPackets(3).isEmpty()); // the video track's RTCP sender report

        // the video packets give the subscriber's decoder the last slices the encoder made
        AndroidAvcDecoder decoder = new AndroidAvcDecoder(null);
        // The SDP's fmtp gives the decoder the parameter sets, so only slices need to come through
        // the packets.
        decoder.setMediaDescription(video);
        AvcDepacketizer depacketizer = new AvcDepacketizer();
        depacketizer.setAvcDecoder(decoder);
        for (RtpDataPacket packet : rtpPackets(stream.getPackets(2))) {
            depacketizer.consumeRtpPacket(packet, null);
        }
        List<byte[]> slices = new ArrayList<byte[]>();
        // Only coded slices are kept: the low five bits of the header give the NAL type, 1 for a
        // non-IDR slice and 5 for an IDR slice. Parameter sets are left out because the decoder
        // takes them from the SDP.
        for (byte[] nal : run.encoded) {
            if ((nal[0] & 0x1f) == 1 || (nal[0] & 0x1f) == 5) {
                slices.add(nal);
            }
        }
        assertTrue(run.decoded.size() > 10);
        // What was decoded is matched against the tail of what was encoded, since pictures made
        // before streaming began never went out. With 50 slices and 40 decoded, decoded[0] is
        // compared with slices[10].
        for (int i = 0; i < run.decoded.size(); i++) {
            assertArrayEquals(slices.get(slices.size() - run.decoded.size() + i), run.decoded.get(i));
        }
        // restarted when streaming started: a key frame, which goes in fragments, was sent again
        boolean keyFrame = false;
        for (byte[] nal : run.decoded) {
            // 0x65 is an IDR slice header byte, and at 3000 bytes the slice is larger than one
            // 1400-byte RTP payload, so it went out as fragments.
            keyFrame |= nal[0] == 0x65 && nal.length == 3000;
        }
        assertTrue(keyFrame);

        assertEquals("ComponentUnloaded", run.loggingService.clientEvents.get(1).get("action"));
    }

    @Test
    public void publishesTheMicrophoneAloneWithoutWaitingForVideo() throws Exception {
        // With video off the publisher must start without any camera picture, which is why no
        // preview callback is invoked in this test.
        run.publisher.setPublishVideo(false);
        run.publisher.connect();
        assertTrue(run.started.await(10, TimeUnit.SECONDS));
        RtspMediaServer.Stream stream = run.mediaServer.getStreams().get(0);
        // assertSpeexFrames needs at least ten frames, so the test waits for ten audio packets
        // before disconnecting.
        while (stream.getPackets(0).size() < 10) {
            Thread.sleep(20);
        }
        run.publisher.disconnect();
        assertTrue(run.disconnected.await(5, TimeUnit.SECONDS));

        assertTrue(stream.tornDown);
        // Only the audio media description is announced.
        assertEquals(1, SDPFactory.parseSessionDescription(stream.sdp).getMediaDescriptions().size());
        assertSpeexFrames(stream.getPackets(0));
        assertFalse(shadowOf(run.camera).isPreviewing());
    }

    @Test
    public void publishingNeitherTrackIsRefusedByTheMediaServer() throws Exception {
        run.publisher.setPublishVideo(false);
        run.publisher.setPublishAudio(false);
        assertFalse(run.publisher.getPublishAudio() || run.publisher.getPublishVideo());
        run.publisher.connect();
        // RECORD with no track set up: 455 Method Not Valid in This State
        assertTrue(run.failed.await(10, TimeUnit.SECONDS));
        assertTrue(run.disconnected.await(5, TimeUnit.SECONDS));
        // The server never entered recording, so the refused RECORD request is what released the
        // failed latch.
        assertFalse(run.mediaServer.getStreams().get(0).recording);
    }

    @Test
    public void aDriverThatCannotConnectIsReportedAsAFailure() throws Exception {
        // Audio is turned off so that only the video path, which waits for parameter sets, decides
        // when the driver connects.
        run.publisher.setPublishAudio(false);
        run.publisher.setRtspClientDriver(new RtspClientDriver() {
            @Override
            public void connect() throws IOException {
                throw new IOException("no route to the media server");
            }
        });
        run.publisher.connect();
        // the driver connects once the encoder's parameter sets come out of a camera picture
        for (int n = 0; run.failed.getCount() > 0; n++) {
            shadowOf(run.camera).invokePreviewCallback(PublisherFixture.picture(n));
            assertTrue(n < 100);
        }
        assertTrue(run.disconnected.await(5, TimeUnit.SECONDS));
    }

    /**
     * The Speex frames in the packets are those that encoding the microphone's tone gives, frame n
     * in the packet with sequence number n.
     */
    private static void assertSpeexFrames(List<byte[]> packets) throws Exception {
        // A TreeMap orders frames by sequence number, so the re-encoding walk below only ever
        // moves forward.
        final Map<Integer, byte[]> frames = new TreeMap<Integer, byte[]>();
        SpeexDepacketizer depacketizer = new SpeexDepacketizer();
        depacketizer.setRenderer(new AudioRenderer() {
            @Override
            public boolean onFrameReceived(EncodedFrame frame) {
                // Only the frame's own range of the data array is copied, from offset up to offset
                // plus length.
                frames.put(frame.seqno, Arrays.copyOfRange(frame.data, frame.offset, frame.offset + frame.length));
                return true;
            }

            @Override
            public void start() {
            }

            @Override
            public void setCodec(SpeexNativeCodec speexNativeCodec) {
            }

            @Override
            public void stop() {
            }

            @Override
            public void release() {
            }

            @Override
            public void configureInputFormat(int sampleSizeBits, int samplingRate, int channels) {
            }
        });
        for (RtpDataPacket packet : rtpPackets(packets)) {
            depacketizer.consumeRtpPacket(packet, null);
        }
        assertTrue(frames.size() >= 10);

        // The encoder carries state from frame to frame, so every tone frame up to a packet's
        // sequence number is encoded, including ones with no packet. With keys 0, 1 and 3,
        // reaching key 3 encodes tones 2 and 3, and expected holds the encoding of 3.
        SpeexNativeCodec codec = new SpeexNativeCodec();
        int n = 0;
        byte[] expected = null;
        for (Map.Entry<Integer, byte[]> frame : frames.entrySet()) {
            while (n <= frame.getKey()) {
                codec.offerEncoder(SpeexNativeCodecTest.toneFrame(n++));
                // Cloned so the kept expectation does not depend on the codec's output array.
                expected = codec.pollEncoder().clone();
            }
            assertArrayEquals(expected, frame.getValue());
        }
        codec.close();
    }

    /**
     * Parses each kept wire array into an RtpDataPacket, in the order the server received them.
     */
    private static List<RtpDataPacket> rtpPackets(List<byte[]> packets) {
        List<RtpDataPacket> rtpPackets = new ArrayList<RtpDataPacket>();
        for (byte[] bytes : packets) {
            RtpDataPacket packet = new RtpDataPacket();
            packet.readFrom(ByteBuffer.wrap(bytes));
            rtpPackets.add(packet);
        }
        return rtpPackets;
    }
}
