/*
 * Checks the MediaCodec-based AVC decoder under Robolectric by registering a shadow video/avc
 * decoder whose callbacks record the configured format and surface and each input buffer. Giving
 * the decoder a video media description is what configures the codec, with the SDP's
 * sprop-parameter-sets turned into a csd-0 of start-code-prefixed SPS and PPS. Slice NAL units
 * offered afterwards reach the codec with a four-byte start code in front, while a parameter set
 * offered again is dropped. The After method clears the registered codecs so no test sees
 * another's decoder.
 */
package com.opentok.media.avc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.util.Base64;
import android.view.Surface;

import com.opentok.sdp.MediaDescription;
import com.opentok.sdp.SDPFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidAvcDecoderTest {

    /**
     * The low five bits of the first byte give NAL type 7 for the SPS and 8 for the PPS.
     */
    private static final byte[] SPS = { 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6 };
    private static final byte[] PPS = { 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 };

    private final List<byte[]> decoded = new ArrayList<byte[]>();
    private MediaFormat configuredFormat;
    private Surface configuredSurface;

    @Before
    public void addDecoder() {
        // Shadow codec with 4096-byte input and output buffers; process records each input
        // buffer's bytes and onConfigured records the format and surface passed to configure.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        byte[] input = new byte[in.remaining()];
                        in.get(input);
                        decoded.add(input);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        configuredFormat = format;
                        configuredSurface = surface;
                    }
                }));
    }

    @After
    public void clearCodecs() {
        ShadowMediaCodec.clearCodecs();
    }

    private static MediaDescription videoDescription(String fmtp) throws Exception {
        // A minimal SDP with one video media line, payload type 97 mapped to H264/90000, and the
        // given fmtp parameters.
        return SDPFactory.parseSessionDescription("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 8090 RTP/AVP 97\r\nb=AS:64\r\na=rtpmap:97 H264/90000\r\n" + "a=fmtp:97 " + fmtp + "\r\n")
                .getMediaDescriptions().get(0);
    }

    /**
     * Input covering the whole array, from offset 0.
     */
    private static AvcDecoder.DecoderInput nal(byte... bytes) {
        AvcDecoder.DecoderInput input = new AvcDecoder.DecoderInput();
        input.data = bytes;
        input.offset = 0;
        input.length = bytes.length;
        return input;
    }

    @Test
    public void decodesSliceNalUnitsWithTheDescribedParameterSets() throws Exception {
        Surface surface = new Surface(new SurfaceTexture(0));
        AndroidAvcDecoder decoder = new AndroidAvcDecoder(surface);
        decoder.setMediaDescription(videoDescription("packetization-mode=1;sprop-parameter-sets="
                + Base64.encodeToString(SPS, Base64.NO_WRAP) + "," + Base64.encodeToString(PPS, Base64.NO_WRAP)));

        assertSame(surface, configuredSurface);
        assertEquals("video/avc", configuredFormat.getString(MediaFormat.KEY_MIME));
        // csd-0 must be 00 00 00 01, the 8-byte SPS, 00 00 00 01 and the 4-byte PPS, 20 bytes in
        // all.
        ByteBuffer csd = configuredFormat.getByteBuffer("csd-0");
        byte[] csd0 = new byte[csd.remaining()];
        csd.get(csd0);
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80,
                (byte) 0xF6, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80 }, csd0);

        // Cleared so the count below covers only the units offered after configuration.
        decoded.clear();
        decoder.offerDecoder(nal(SPS));                       // parameter sets are not fed again
        decoder.offerDecoder(nal((byte) 0x65, (byte) 0x88, (byte) 0x21)); // IDR slice
        decoder.offerDecoder(nal((byte) 0x41, (byte) 0x9A, (byte) 0x02)); // non-IDR slice
        decoder.close();
        // The SPS offered again is not passed on, which leaves two inputs.
        assertEquals(2, decoded.size());
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x65, (byte) 0x88, 0x21 }, decoded.get(0));
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02 }, decoded.get(1));
    }

    @Test
    public void readsParameterSetsAfterASpacedSeparator() throws Exception {
        AndroidAvcDecoder decoder = new AndroidAvcDecoder(null);
        // The fmtp has another parameter first and a space after the semicolon, so
        // sprop-parameter-sets must be found after the separator and its space.
        decoder.setMediaDescription(videoDescription("profile-level-id=42C01E; sprop-parameter-sets="
                + Base64.encodeToString(SPS, Base64.NO_WRAP) + "," + Base64.encodeToString(PPS, Base64.NO_WRAP)));
        ByteBuffer csd = configuredFormat.getByteBuffer("csd-0");
        // 4 + 8 + 4 + 4 = 20 bytes, both parameter sets with their start codes.
        assertEquals(4 + SPS.length + 4 + PPS.length, csd.remaining());
        decoder.close();
    }

    @Test
    public void closesBeforeAnyMediaDescription() {
        // Closing a decoder that was never configured must not throw.
        new AndroidAvcDecoder(null).close();
    }
}
