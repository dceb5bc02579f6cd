package com.opentok.media;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo.CodecCapabilities;

import java.nio.ByteBuffer;

/**
 * Each translator copies one camera frame into a codec input buffer. It takes the first two thirds
 * of the input as the Y plane and the rest as chroma.
 */
public class PixelTranslators {
  public static interface PixelTranslator {
    void copyToByteBuffer(ByteBuffer target, byte[] input);
  }
  
  private static class YV12ToYUV420PlanarTranslator implements PixelTranslator {
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      // For a 320x240 frame of 115200 bytes, ysize is 76800 and each chroma plane is 19200 bytes.
      int ysize = 2*input.length/3;
      target.put(input, 0,                    ysize); // copy down the Y data
      target.put(input, ysize + (ysize / 4),  ysize/4); // NB: copy down U data, but from where V should be
      target.put(input, ysize,                ysize/4); // and vice versa.
    }
    
  }
  
  public static final int YV21 = 165703884;
  private static class YV21ToYUV420PlanarTranslator implements PixelTranslator {
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      // This is a straight copy, so the target must have input.length bytes free or put throws
      // BufferOverflowException.
      target.put(input, 0,  input.length);
    }
  }
  
  private static class NV12ToYUV420SemiPlanarTranslator implements PixelTranslator {
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      target.put(input, 0,  input.length);
    }
  }
  
  private static class NV21ToYUV420SemiPlanarTranslator implements PixelTranslator {
    /**
     * Scratch space is reused across frames and reallocated only when the chroma length changes,
     * so one instance must not be shared across threads.
     */
    byte[] chromaBuffer = null;
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      int ysize = 2*input.length/3;
      target.put(input,   0,  ysize); // Copy down the Y plane untouched by swapping
      if (chromaBuffer == null || chromaBuffer.length != input.length - ysize) {
        chromaBuffer = new byte[input.length - ysize];
      }
      // Semiplanar color formats have a U byte followed by a V byte. By irritating luck, this is
      // backwards from what Android NV21 has. So swap the data for each U/V byte pair in the data here.
      for (int i=0; i<chromaBuffer.length; i+=2) {
        // The loop steps by two, so the chroma length must be even; 38400 chroma bytes give 19200
        // swapped pairs.
        chromaBuffer[i] = input[i+ysize + 1];
        chromaBuffer[i+1] = input[i+ysize];
      }
      target.put(chromaBuffer);
    }
  }

  private static class YV12ToTI420PackedSemiPlanarTranslator implements PixelTranslator {
    byte[] chromaBuffer;
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      int ysize = 2*input.length/3;
      target.put(input,   0,  ysize); // Copy down the Y plane
      // Sized once, on the first call, from the room left after the Y plane, and never resized, so
      // later targets must have the same layout.
      if (chromaBuffer == null) {
        // The chroma buffer is sized to whatever room is left in the target
        chromaBuffer = new byte[target.remaining()];
        for (int i=0; i<2*chromaBuffer.length/3; i++) { chromaBuffer[i] = 127; }
      }
      // Semiplanar color formats have a U byte followed by a V byte. Android YV12 has a whole V
      // plane followed by a whole U plane, so interleave the two planes here.
      int planeSize = (input.length - ysize) / 2;
      for (int i=0; i<chromaBuffer.length; i+=2) {
        chromaBuffer[i] = input[ysize + planeSize + i/2];
        chromaBuffer[i+1] = input[ysize + i/2];
      }
      target.put(chromaBuffer);
    }
  }
  
  public static class AnyYUVToGreyscaleTranslator implements PixelTranslator {
    byte[] bufferOfGrey;
    int chromaLength;
    byte[] chromaPlane;
    @Override
    public void copyToByteBuffer(ByteBuffer target, byte[] input) {
      // This is correct only for I420 and YV12
      int ysize = 2 * input.length / 3;
      // Measured before the Y plane is written, so this is the room that will remain after it.
      int chromaish = target.remaining() - ysize;
      if (bufferOfGrey == null || bufferOfGrey.length != chromaish) {
        bufferOfGrey = new byte[chromaish];
        // Every chroma byte is set to 127, and only the Y plane is taken from the input.
        for (int i=0; i < bufferOfGrey.length; i++) { bufferOfGrey[i] = 127; }
      }
      if (chromaPlane == null) {
        chromaLength = target.remaining() - ysize;
        chromaPlane = new byte[chromaLength];
        ByteBuffer cp = ByteBuffer.wrap(chromaPlane);
        int chromaFrameWidth = 166;
        byte t = (byte) 0xFF;
        byte u = (byte) 0x00;
        while (cp.remaining() > 0) {
          for (int i=0; i < chromaFrameWidth; i++) {
            if (cp.remaining() > 0) {
              cp.put(t);
            }
            if (cp.remaining() > 0) {
              cp.put(u);
            }
          }
          // After each row of 166 pairs, t drops by 2 and u rises by 2, wrapping around as bytes.
          t -= 2; u+=2;
        }
      }
      
      // This only works for YUV frames as defined by YV12 or I420
      target.put(input, 0, ysize);
      target.put(bufferOfGrey);
    }
  }
  
  /**
   * A new translator is built on every call, so each one keeps its own buffers. Unmatched format
   * pairs return null.
   */
  public static PixelTranslator getPixelTranslator(int inputFormat, int outputFormat) {
    if (CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar == outputFormat && 
        ImageFormat.YV12 == inputFormat) {
      return new YV12ToTI420PackedSemiPlanarTranslator();
    } else if (CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar == outputFormat && 
               ImageFormat.NV21 == inputFormat) {
      return new NV21ToYUV420SemiPlanarTranslator();
    } else if (CodecCapabilities.COLOR_FormatYUV420Planar == outputFormat && 
                PixelTranslators.YV21 == inputFormat) {
      return new YV21ToYUV420PlanarTranslator();
    } else if (CodecCapabilities.COLOR_FormatYUV420Planar == outputFormat && 
        ImageFormat.YV12 == inputFormat) {
      return new YV12ToYUV420PlanarTranslator();
    } else if (CodecCapabilities.COLOR_FormatYUV420SemiPlanar == outputFormat && 
        ImageFormat.NV21 == inputFormat) {
      return new NV21ToYUV420SemiPlanarTranslator();
    } else if (CodecCapabilities.COLOR_FormatYUV420SemiPlanar == outputFormat && 
        ImageFormat.NV16 == inputFormat) {
      return new NV12ToYUV420SemiPlanarTranslator();
    } else if (CodecCapabilities.COLOR_FormatYUV420SemiPlanar == outputFormat && 
        ImageFormat.YV12 == inputFormat) {
      return new AnyYUVToGreyscaleTranslator();
    }
    return null;
  }
}
