/*
 * Decodes H.264 video with Android's MediaCodec and renders the frames straight onto a Surface.
 * setMediaDescription must be called first: it reads the SPS and PPS from the SDP fmtp attribute,
 * builds the codec's csd-0 from them, and starts the decoder. Until that succeeds, offerDecoder
 * drops every input. Each accepted slice gets an Annex B start code and is queued. All ready
 * output buffers are then released to the surface. close stops and releases the codec if one was
 * created.
 */
package com.opentok.media.avc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Base64;
import android.view.Surface;

import com.opentok.sdp.Attribute;
import com.opentok.sdp.MediaDescription;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidAvcDecoder extends AvcDecoder {

    /** An slf4j logger for publishing diagnostic information. */
    private static Logger logger = LoggerFactory.getLogger("opentok-avc-dec");

  private MediaCodec mediaCodec;
  /**
   * Set only after the codec is configured and started.
   */
  private boolean takingFrames = false;
  private ConcurrentLinkedQueue<AvcDecoder.DecoderOutput> frameBuffer;
  private Surface outputSurface;

  public AndroidAvcDecoder(Surface outputSurface) {
    this.frameBuffer = new ConcurrentLinkedQueue<AvcDecoder.DecoderOutput>();
    this.outputSurface = outputSurface;
  }

  @Override
  public String getMediaType() {
    return "video";
  }

  @Override
  public void setMediaDescription(MediaDescription remoteDescription) {
    try {
      Attribute fmtp = remoteDescription.getAttribute("fmtp");
      // For a value such as "profile-level-id=X; sprop-parameter-sets=A,B", this yields sps "A"
      // and pps "B".
      String[] parameters = fmtp.getValue().split(";\\s*");
      String sps = null, pps = null;
      for (String parameter: parameters) {
        if (parameter.startsWith("sprop-parameter-sets")) {
          // The limit of 2 keeps any '=' padding inside the base64 values.
          String[] tmp = parameter.split("=", 2);
          if (tmp.length > 1) {
            tmp = tmp[1].split(",", 2);
            // With fewer than two sets, sps or pps stays null, so the decode below throws and the
            // catch rethrows it.
            if (tmp.length == 2) {
              sps = tmp[0];
              pps = tmp[1];
            }
          }
        }
      }

      byte[] _sps = Base64.decode(sps.getBytes(), Base64.DEFAULT);
      byte[] _pps = Base64.decode(pps.getBytes(), Base64.DEFAULT);

      logger.trace("sps.length=" + _sps.length);
      logger.trace("pps.length=" + _pps.length);

      logger.debug(String.format("sps[0]: %X", _sps[0]));
      logger.debug(String.format("pps[0]: %X", _pps[0]));

      // Codec specific data: start code + SPS, start code + PPS
      ByteBuffer csd0 = ByteBuffer.allocate(4 + _sps.length + 4 + _pps.length);
      // A freshly allocated buffer is big-endian, so putInt writes 00 00 00 01. With a 10-byte SPS
      // and a 4-byte PPS, csd0 holds 4+10+4+4 = 22 bytes.
      csd0.putInt(0x00000001);
      csd0.put(_sps);
      csd0.putInt(0x00000001);
      csd0.put(_pps);
      // The flip sets position 0 and the limit to 22, so the codec reads exactly the bytes
      // written.
      csd0.flip();

      mediaCodec = MediaCodec.createDecoderByType("video/avc");
      MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
      format.setByteBuffer("csd-0", csd0);

      // Passing the surface makes decoded frames render to it instead of being read back.
      mediaCodec.configure(format, outputSurface, null, 0);
      mediaCodec.start();
      takingFrames = true;
    } catch (Throwable t) {
      // The rethrow lets checked exceptions escape unwrapped.
      throw rethrow(t);
    }
  }

  @Override
  public MediaDescription getMediaDescription() {
    return null;
  }

  @Override
  public Class<Void> getInputEncodingFormat() {
    return null;
  }

  @Override
  public Class<Void> getOutputEncodingFormat() {
    return null;
  }

  @Override
  public Class<AvcDecoder.DecoderInput> getInputDecodingFormat() {
  	return null;
  }

  @Override
  public Class<AvcDecoder.DecoderOutput> getOutputDecodingFormat() {
  	return AvcDecoder.DecoderOutput.class;
  }

  @Override
  public boolean canEncode() {
	return false;
  }

  @Override
  public boolean canDecode() {
   	return false;
  }

  @Override
  public void offerEncoder(Void input) {

  }

  @Override
  public Void pollEncoder() {
    return null;
  }

  @Override
  public void recycleEncoderOutput(Void spentOutput) {

  }

  @Override
  public void offerDecoder(AvcDecoder.DecoderInput input) {
    if (takingFrames) {
      // NAL unit type: 5 = IDR slice, 1 = non-IDR slice
      int nalUnitType = input.data[input.offset] & 0x1F;
      if (5 == nalUnitType || 1 == nalUnitType) {
        ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
        // A timeout of -1 blocks until an input buffer is free.
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
          ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
          // After the clear, position starts at 0, so position() below equals 4 + input.length.
          inputBuffer.clear();
          // The codec's buffers are in native (little-endian) byte order, so putInt would reverse the start code.
          inputBuffer.put(new byte[] { 0, 0, 0, 1 });
          inputBuffer.put(input.data, input.offset, input.length);
          int flags = 0;
          // Only IDR slices are marked as sync frames. The presentation time is always 0.
          if (5 == nalUnitType) { flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME; }
          mediaCodec.queueInputBuffer(inputBufferIndex, 0, inputBuffer.position(), 0, flags);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
        // A timeout of 0 does not block. Any negative index, such as try-again or a format or
        // buffer change, ends the loop.
        int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);

        while (outputBufferIndex >= 0) {
          ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
          logger.debug(String.format(
                "frame buffer pos=%d lim=%d cap=%d rem=%d",
                outputBuffer.position(),
                outputBuffer.limit(),
                outputBuffer.capacity(),
                outputBuffer.remaining()));
          // Passing true renders the buffer to the surface and returns it to the codec.
          mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
          outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        }

        if (!frameBuffer.isEmpty()) {
            signalDecoderMonitor();
        }
      }
    }
  }

  @Override
  public AvcDecoder.DecoderOutput pollDecoder() {
    return null;
  }

  @Override
  public void recycleDecoderOutput(AvcDecoder.DecoderOutput spentOutput) {

  }

  @Override
  public void close() {
    super.close();
    // The codec is made only once a media description is set.
    if (mediaCodec != null) {
      // The codec is stopped before it is released.
      mediaCodec.stop();
      mediaCodec.release();
    }
  }

  // Rethrows any throwable unchecked, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Generic erasure makes the cast unchecked, so the original throwable propagates as is.
    throw (T) thrown;
  }
}
