package com.opentok.media;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches what the camera can preview with what an H.264 encoder of this device takes: a preview
 * format and a codec color format that PixelTranslators can translate between, and a preview
 * size.
 */
public class AndroidPipelineConfigurator {

	private static Logger logger = LoggerFactory.getLogger("opentok-pipeline");

	private static final String AVC_MIME_TYPE = "video/avc";

	/**
	 * A workable pipeline: camera preview format and size, and the encoder with its color format.
	 */
	public static class Config {
		public final int previewFormat;
		public final int width;
		public final int height;
		public final String codecName;
		public final int colorFormat;

		public Config(int previewFormat, int width, int height, String codecName, int colorFormat) {
			this.previewFormat = previewFormat;
			this.width = width;
			this.height = height;
			this.codecName = codecName;
			this.colorFormat = colorFormat;
		}
	}

	public static void printAllConfigurations(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		logger.info(String.format("camera preview formats: %s", parameters.getSupportedPreviewFormats()));
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			logger.info(String.format("camera preview size: %dx%d", size.width, size.height));
		}
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (isAvcEncoder(info)) {
				int[] colorFormats = info.getCapabilitiesForType(AVC_MIME_TYPE).colorFormats;
				logger.info(String.format("h264 encoder %s color formats: %s", info.getName(),
						java.util.Arrays.toString(colorFormats)));
			}
		}
	}

	/**
	 * Returns the first encoder color format and camera preview format that can be translated, at
	 * the smallest preview size, or null if there is none.
	 */
	public static Config detectWorkableConfiguration(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size smallest = null;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
				smallest = size;
			}
		}
		List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (!isAvcEncoder(info)) {
				continue;
			}
			for (int colorFormat : info.getCapabilitiesForType(AVC_MIME_TYPE).colorFormats) {
				for (int previewFormat : previewFormats) {
					if (smallest != null && PixelTranslators.getPixelTranslator(previewFormat, colorFormat) != null) {
						return new Config(previewFormat, smallest.width, smallest.height, info.getName(), colorFormat);
					}
				}
			}
		}
		return null;
	}

	private static boolean isAvcEncoder(MediaCodecInfo info) {
		if (info.isEncoder()) {
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase(AVC_MIME_TYPE)) {
					return true;
				}
			}
		}
		return false;
	}
}
