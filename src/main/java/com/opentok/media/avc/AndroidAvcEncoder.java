package com.opentok.media.avc;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.opentok.media.AndroidPipelineConfigurator;
import com.opentok.media.EncodedFrameListener;
import com.opentok.media.PixelTranslators;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes camera frames to H.264 with the device's MediaCodec encoder: each frame is translated
 * into the encoder's color format, and each NAL unit that comes out goes to the frame listener
 * (4-byte length, then the NAL unit). The parameter sets go to the parameter sets listener.
 */
public class AndroidAvcEncoder {

	private static Logger logger = LoggerFactory.getLogger("opentok-avc-encoder");

	private static final int BIT_RATE = 64000;
	private static final int FRAME_RATE = 15;
	private static final int I_FRAME_INTERVAL_SECONDS = 10;

	private AndroidPipelineConfigurator.Config config;
	private PixelTranslators.PixelTranslator translator;
	private AvcStreamParser streamParser = new AvcStreamParser();
	private EncodedFrameListener frameListener;
	private MediaCodec mediaCodec;
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private volatile boolean restartRequested;

	public AndroidAvcEncoder(AndroidPipelineConfigurator.Config config) {
		this.config = config;
		translator = PixelTranslators.getPixelTranslator(config.previewFormat, config.colorFormat);
	}

	public void setParameterSetsListener(AvcStreamParser.ParameterSetsListener listener) {
		streamParser.setParameterSetsListener(listener);
	}

	public void setFrameListener(EncodedFrameListener listener) {
		frameListener = listener;
	}

	public synchronized void start() {
		try {
			mediaCodec = MediaCodec.createByCodecName(config.codecName);
		} catch (IOException e) {
			throw new RuntimeException("cannot create the h264 encoder " + config.codecName, e);
		}
		configureAndStart();
	}

	private void configureAndStart() {
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", config.width, config.height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.colorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_SECONDS);
		mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mediaCodec.start();
	}

	/**
	 * Restarts the encoder before the next frame, so that it begins again with its parameter sets
	 * and a key frame.
	 */
	public void restart() {
		restartRequested = true;
	}

	public synchronized void stop() {
		if (mediaCodec != null) {
			mediaCodec.stop();
			mediaCodec.release();
			mediaCodec = null;
		}
	}

	/**
	 * Encodes one camera preview frame, in the configured preview format and size. A frame that
	 * finds no free input buffer is dropped.
	 */
	public synchronized void encodeFrame(byte[] frame, long presentationTimeUs) {
		if (mediaCodec == null) {
			return;
		}
		if (restartRequested) {
			restartRequested = false;
			mediaCodec.stop();
			configureAndStart();
		}
		int inputIndex = mediaCodec.dequeueInputBuffer(0);
		if (inputIndex < 0) {
			logger.debug("no encoder input buffer, frame dropped");
		} else {
			ByteBuffer input = mediaCodec.getInputBuffer(inputIndex);
			input.clear();
			translator.copyToByteBuffer(input, frame);
			mediaCodec.queueInputBuffer(inputIndex, 0, input.position(), presentationTimeUs, 0);
		}

		int outputIndex;
		while ((outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (outputIndex >= 0) {
				ByteBuffer output = mediaCodec.getOutputBuffer(outputIndex);
				output.position(bufferInfo.offset);
				output.limit(bufferInfo.offset + bufferInfo.size);
				streamParser.parse(output, frameListener);
				if (mediaCodec == null) {
					// a listener stopped the encoder, which released its buffers
					return;
				}
				mediaCodec.releaseOutputBuffer(outputIndex, false);
			}
		}
	}
}
