/*
 * createWithCamera sets the preview format and size and registers for surface events. start
 * attaches the surface, queues frame buffers and starts the preview, and stop undoes these steps.
 * Each frame goes to the encoder with a microsecond timestamp, then its buffer goes back to the
 * camera.
 */
package com.opentok.capture;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.opentok.media.AndroidPipelineConfigurator;
import com.opentok.media.avc.AndroidAvcEncoder;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Previews the camera on a surface and hands each preview frame to the video consumer, the
 * encoder. The frames come in buffers that are given back to the camera once encoded.
 */
public class VideoCaptureManager implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static Logger logger = LoggerFactory.getLogger("opentok-video-capture");

	/**
	 * Several buffers let the camera fill one frame while another is being encoded. With no buffer
	 * free, the camera drops frames until one is returned.
	 */
	private static final int PREVIEW_BUFFERS = 3;

	public interface Listener {
		void onVideoCapturePreviewSurfaceDestroyed();
	}

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private AndroidPipelineConfigurator.Config config;
	private Listener listener;
	private AndroidAvcEncoder videoConsumer;

	private VideoCaptureManager(Camera camera, SurfaceHolder surfaceHolder, AndroidPipelineConfigurator.Config config) {
		this.camera = camera;
		this.surfaceHolder = surfaceHolder;
		this.config = config;
	}

	/**
	 * Sets the camera to the configuration's preview format and size.
	 */
	public static VideoCaptureManager createWithCamera(Camera camera, SurfaceHolder surfaceHolder,
			AndroidPipelineConfigurator.Config config) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFormat(config.previewFormat);
		parameters.setPreviewSize(config.width, config.height);
		camera.setParameters(parameters);
		VideoCaptureManager manager = new VideoCaptureManager(camera, surfaceHolder, config);
		surfaceHolder.addCallback(manager);
		return manager;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setVideoConsumer(AndroidAvcEncoder videoConsumer) {
		this.videoConsumer = videoConsumer;
	}

	public void start() {
		try {
			// A failure here is only logged, and start carries on to queue buffers and start the
			// preview.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			logger.error("cannot preview on the surface", e);
		}
		// Multiplying before dividing by 8 keeps 12-bit formats exact. For example, 640 by 480 at
		// 12 bits per pixel gives 640*480*12/8 = 460800 bytes.
		int frameSize = config.width * config.height * ImageFormat.getBitsPerPixel(config.previewFormat) / 8;
		for (int i = 0; i < PREVIEW_BUFFERS; i++) {
			camera.addCallbackBuffer(new byte[frameSize]);
		}
		camera.setPreviewCallbackWithBuffer(this);
		camera.startPreview();
	}

	public void stop() {
		// Clearing the callback first stops frames from arriving while the preview stops.
		camera.setPreviewCallbackWithBuffer(null);
		camera.stopPreview();
		surfaceHolder.removeCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (videoConsumer != null) {
			// nanoTime divided by 1000 gives a monotonic timestamp in microseconds.
			videoConsumer.encodeFrame(data, System.nanoTime() / 1000);
		}
		// The buffer goes back even when there is no consumer; otherwise the three buffers would
		// run out and frames would stop.
		camera.addCallbackBuffer(data);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (listener != null) {
			listener.onVideoCapturePreviewSurfaceDestroyed();
		}
	}
}
