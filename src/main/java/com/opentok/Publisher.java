package com.opentok;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.opentok.impl.SessionImpl;
import com.opentok.rtsp.RtspClientDriver;

import java.util.UUID;

/**
 * Publishes the camera and the microphone of this device as one stream of a session.
 */
public abstract class Publisher {

	/**
	 * Told how publishing goes. The calls come from the library's threads.
	 */
	public interface PublisherListener {
		void onPublisherStreamingStarted();
		void onPublisherFailed();
		void onPublisherDisconnected();
	}

	protected SessionImpl session;
	protected RtspClientDriver rtspClientDriver;
	protected String instanceId = UUID.randomUUID().toString();
	protected PublisherListener publisherListener;

	/**
	 * The camera is previewed on the given surface; the implementation keeps both.
	 */
	protected Publisher(Camera camera, SurfaceHolder surfaceHolder) {
	}

	public abstract void connect();

	public abstract void disconnect();

	public abstract boolean getPublishVideo();

	public abstract boolean getPublishAudio();

	/**
	 * Takes effect at the next connect.
	 */
	public abstract void setPublishVideo(boolean publishVideo);

	public abstract void setPublishAudio(boolean publishAudio);

	public void setPublisherListener(PublisherListener listener) {
		publisherListener = listener;
	}

	public String getStreamId() {
		return rtspClientDriver.getStreamId();
	}
}
