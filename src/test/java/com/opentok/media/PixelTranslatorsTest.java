/*
 * Checks each camera-to-codec pixel translator on a 4x2 frame whose luma and chroma bytes are all
 * distinct, so any reordering of planes or interleaving shows in the output. translate sizes the
 * target like the input and copies through whichever translator the lookup returns, and the pair
 * with no translator is checked on the lookup itself.
 */
package com.opentok.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo.CodecCapabilities;

import java.nio.ByteBuffer;

import org.junit.Test;

public class PixelTranslatorsTest {

  // A 4x2 frame: 8 luma bytes, then two chroma planes (or one interleaved plane) of 2 bytes each.
  private static final byte[] YV12 = { 1, 2, 3, 4, 5, 6, 7, 8, /* V */ 20, 21, /* U */ 10, 11 };
  private static final byte[] NV21 = { 1, 2, 3, 4, 5, 6, 7, 8, /* VU */ 20, 10, 21, 11 };

  /**
   * The target has the input's size, since every layout here holds 12 bytes for a 4x2 frame.
   */
  private static byte[] translate(int inputFormat, int outputFormat, byte[] input) {
    ByteBuffer target = ByteBuffer.allocate(input.length);
    PixelTranslators.getPixelTranslator(inputFormat, outputFormat).copyToByteBuffer(target, input);
    return target.array();
  }

  @Test
  public void eachTranslationGivesTheCodecLayout() {
    // Planar output puts the U plane before the V plane, while semi-planar output interleaves U
    // and V as 10, 20, 11, 21.
    byte[] planar = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21 };
    byte[] semiPlanar = { 1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21 };
    byte[] grey = { 1, 2, 3, 4, 5, 6, 7, 8, 127, 127, 127, 127 };

    assertArrayEquals(planar, translate(ImageFormat.YV12, CodecCapabilities.COLOR_FormatYUV420Planar, YV12));
    // Input already in planar order is copied as it is, as NV16 input is into semi-planar output
    // below.
    assertArrayEquals(planar, translate(PixelTranslators.YV21, CodecCapabilities.COLOR_FormatYUV420Planar, planar));
    assertArrayEquals(semiPlanar, translate(ImageFormat.YV12, CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, YV12));
    assertArrayEquals(semiPlanar, translate(ImageFormat.NV21, CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar, NV21));
    assertArrayEquals(semiPlanar, translate(ImageFormat.NV21, CodecCapabilities.COLOR_FormatYUV420SemiPlanar, NV21));
    assertArrayEquals(semiPlanar, translate(ImageFormat.NV16, CodecCapabilities.COLOR_FormatYUV420SemiPlanar, semiPlanar));
    // For this pair the luma is kept and every chroma byte becomes 127.
    assertArrayEquals(grey, translate(ImageFormat.YV12, CodecCapabilities.COLOR_FormatYUV420SemiPlanar, YV12));
    // No translator exists for NV21 into planar, so the lookup gives null.
    assertNull(PixelTranslators.getPixelTranslator(ImageFormat.NV21, CodecCapabilities.COLOR_FormatYUV420Planar));
  }
}
