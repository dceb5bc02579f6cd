/*
 * Publishes camera video and microphone audio to a media server over RTSP, and reports its
 * lifecycle and QoS to ClientLogger. The constructor prepares the RTSP driver with a random stream
 * id and a base session description. connect builds an audio chain (capture, Speex codec,
 * packetizer track) and a video chain (camera, AVC encoder, packetizer) according to trackMode.
 * With video on, the driver connects only once the encoder reports its SPS and PPS; without video
 * it connects straight away. When streaming starts, QoS reports and a ComponentLoaded event begin.
 * disconnect tears both chains down and sends ComponentUnloaded.
 */
package com.opentok.impl;

import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.opentok.Publisher;
import com.opentok.capture.AndroidAudioCaptureManager;
import com.opentok.capture.VideoCaptureManager;
import com.opentok.clientevents.ClientLogger;
import com.opentok.media.AndroidPipelineConfigurator;
import com.opentok.media.avc.AndroidAvcEncoder;
import com.opentok.media.avc.AvcStreamParser;
import com.opentok.media.speex.SpeexNativeCodec;
import com.opentok.rtp.RtpConsumer;
import com.opentok.rtp.codec.AvcPacketizer;
import com.opentok.rtp.codec.SpeexPacketizer;
import com.opentok.rtsp.RtspClientDriver;
import com.opentok.runtime.Workers;
import com.opentok.sdp.SDPFactory;
import com.opentok.sdp.SDPParseException;
import com.opentok.sdp.SessionDescription;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublisherImpl extends Publisher implements
		AvcStreamParser.ParameterSetsListener, RtspClientDriver.Listener, ClientLogger.Reportable, VideoCaptureManager.Listener {
	
	private static Logger logger = LoggerFactory.getLogger("opentok-publisher");

	/**
	 * The %s in the c= line is filled with the media server host.
	 */
	private static String base_sdp = 
			"v=0\r\n" +
			"o=OpenTok 0 0 IN IP4 127.0.0.1\r\n" +
			"s=danger\r\n" +
			"c=IN IP4 %s\r\n" +
			"t=0 0\r\n" +
			"a=range:npt=now\r\n" +
			"a=tool:OpenTok Android RTP\r\n";
	
	/**
	 * The two %s take the Base64 SPS and PPS, encoded with NO_WRAP so no line break lands inside
	 * the fmtp line.
	 */
	private static String video_sdp =
			"m=video 0 RTP/AVP 97\r\n" +
			"b=AS:64\r\n" +
			"a=rtpmap:97 H264/90000\r\n" +
			"a=fmtp:97 packetization-mode=1;sprop-parameter-sets=%s,%s\r\n";
	
	/**
	 * Speex at 16 kHz mono with 20 ms packets, which matches the 320-sample frames of the audio
	 * capture.
	 */
	private static String audio_sdp =
			"m=audio 8088 RTP/AVP 96\r\n" +
			"a=rtpmap:96 speex/16000/1\r\n" +
			"a=ptime:20\r\n" +
			"a=fmtp:96 mode=\"5\"\r\n";

	protected VideoCaptureManager captureManager;
	protected AvcStreamParser avcStreamParser;
	protected AndroidAvcEncoder avcEncoder;
	protected AvcPacketizer avcPacketizer;
	private AndroidAudioCaptureManager audioCaptureManager;

	protected long startTime;
	/**
	 * Bit 1 means audio and bit 2 means video, so the default of 3 publishes both.
	 */
	private TrackMode trackMode = TrackMode.AUDIO_VIDEO;
	private ScheduledFuture<?> qosSenderFutureFirst;
	private ScheduledFuture<?> qosSenderFuturePeriodic;
	private QosSender qosSender;
	public static final int AUDIO_TRACK = 1;
	public static final int VIDEO_TRACK = 2;
	
	private Camera camera;
	private SurfaceHolder surfaceHolder;
    
	public PublisherImpl(SessionImpl session, Camera camera,
			SurfaceHolder surface) throws IOException {
		super(camera, surface);
		this.session = session;
		this.camera = camera;
		this.surfaceHolder = surface;

		/**
		 * Set up our RTSP client that will deliver media for this publisher.
		 */
		RtspClientDriver rtspClientDriver = new RtspClientDriver();
		rtspClientDriver.setMode(RtspClientDriver.Mode.Publisher);
		rtspClientDriver.setHost(session.getSessionInfo().mediaServerHostname);
		// Integer.getInteger reads the system property opentok.media.port and falls back to 1935.
		rtspClientDriver.setPort(Integer.getInteger("opentok.media.port", 1935));
		rtspClientDriver.setPublisher(this);
		rtspClientDriver.setSession(session);
		// Random decimal id in the range 0 to Integer.MAX_VALUE minus one.
		rtspClientDriver.setStreamId(String.format("%d", (int) (Math.random() * Integer.MAX_VALUE)));
		rtspClientDriver.setDriverListener(this);
		
		String sdes = String.format(base_sdp, rtspClientDriver.getHost());
		try {
			// On a parse error the stack trace is printed and the driver keeps no session
			// description.
			rtspClientDriver.setSessionDescription(SDPFactory.parseSessionDescription(sdes));
		} catch (SDPParseException e) {
			e.printStackTrace();
		}
		
		this.rtspClientDriver = rtspClientDriver;
	}

	@Override
	public void connect() {

		// For example AUDIO_VIDEO gives 3 & 1 = 1, so the audio chain is built.
		if ((trackMode.getMode() & PublisherImpl.AUDIO_TRACK) > 0) {
			audioCaptureManager = new AndroidAudioCaptureManager(new SpeexNativeCodec());
			SpeexPacketizer speexPacketizer = new SpeexPacketizer();
			audioCaptureManager.setEncodedFrameListener(speexPacketizer);
			
			SessionDescription audioDesc = getAudioTrackDescription();
			rtspClientDriver.addTrack(speexPacketizer, audioDesc);
			
			// Audio capture starts before the driver connects, so frames begin flowing to the
			// packetizer early.
			audioCaptureManager.start();
		}

		if ((trackMode.getMode() & PublisherImpl.VIDEO_TRACK) > 0) {
			AndroidPipelineConfigurator.printAllConfigurations(camera);
			AndroidPipelineConfigurator.Config config = AndroidPipelineConfigurator
					.detectWorkableConfiguration(camera);

			// Without a workable camera configuration the video chain cannot be built, so connect
			// throws.
			if (config == null) {
				throw new RuntimeException(
						"Cannot find workable config for this device/camera");
			}

			captureManager = VideoCaptureManager.createWithCamera(camera,
					surfaceHolder, config);
			
			captureManager.setListener(this);
			
			avcEncoder = new AndroidAvcEncoder(config);
			avcEncoder.setParameterSetsListener(this);
			captureManager.setVideoConsumer(avcEncoder);

			// the packetizer is added as an RTSP track once SPS/PPS are found
			avcPacketizer = new AvcPacketizer();
			avcEncoder.setFrameListener(avcPacketizer);

			// The camera starts feeding the encoder before the encoder itself is started.
			captureManager.start();
			avcEncoder.start();

		} else {
			// without video there are no parameter sets to wait for, so connect right away
			try {
				rtspClientDriver.connect();
			} catch (IOException e) {
				e.printStackTrace();
				onDriverFailed();
			}
		}
	}
	
	@Override
	public void disconnect() {
		// Teardown order: the session is told first, QoS is stopped, then capture and encoding,
		// then the RTSP link, then the unloaded event, and the listener is told last.
		session.publisherWillClose(this);
		stopClientQos();
		if (audioCaptureManager != null) {
			audioCaptureManager.stop();
		}
		if (captureManager != null) {
			captureManager.stop();
			avcEncoder.stop();
		}
		rtspClientDriver.close();

		ClientLogger.sendClientEvent(ClientLogger
				.generateComponentUnloadedReport(this));

		if (publisherListener != null) {
			publisherListener.onPublisherDisconnected();
		}
	}
	
	/**
	 * Prefixes the base description to the H.264 media block; if parsing or Base64 encoding
	 * throws, the error is printed and null is returned.
	 */
	private SessionDescription getVideoTrackDescription(byte[] sps, byte[] pps) {
		try {
			String video_base = String.format(base_sdp, rtspClientDriver.getHost());
			return SDPFactory
					.parseSessionDescription(video_base
							+ String.format(video_sdp,
									Base64.encodeToString(sps, Base64.NO_WRAP),
									Base64.encodeToString(pps, Base64.NO_WRAP)));
		} catch (SDPParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same as the video description but with the fixed Speex block; returns null on failure.
	 */
	private SessionDescription getAudioTrackDescription() {
		try {
			String audio_base = String.format(base_sdp, rtspClientDriver.getHost());
			return SDPFactory
					.parseSessionDescription(audio_base + audio_sdp);
		} catch (SDPParseException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return null;
	}	

	@Override
	public void finalize() {
		// Cancels any scheduled QoS reports when the object is collected.
		stopClientQos();
	}

	protected void setRtspClientDriver(RtspClientDriver driver) {
		rtspClientDriver = driver;
	}

	@Override
	public SessionImpl getSessionImpl() {
		return session;
	}

	@Override
	public String getInstanceId() {
		return instanceId;
	}

	@Override
	public String getMediaHostname() {
		return rtspClientDriver.getHost();
	}

	/**
	 * Counts from startTime, which is set only in onDriverStreamingStarted; before that startTime
	 * is 0 and the result equals the current epoch time.
	 */
	@Override
	public long getUptimeMillis() {
		long now = System.currentTimeMillis();
		return now - startTime;
	}

	@Override
	public void avcParametersSetsEstablished(byte[] sps, byte[] pps) {
		SessionDescription videoDesc = getVideoTrackDescription(sps, pps);
		rtspClientDriver.addTrack(avcPacketizer, videoDesc);
		try {
			rtspClientDriver.connect();
		} catch (IOException e) {
			e.printStackTrace();
			onDriverFailed();
		}
	}

	@Override
	public void onDriverStreamingStarted() {
		// Set before QoS starts, so every duration in a QoS report is measured from here.
		startTime = System.currentTimeMillis();
		startClientQos();
		ClientLogger.sendClientEvent(ClientLogger.generateComponentLoadedReport(this));
		if (avcEncoder != null) {
			avcEncoder.restart();
		}
		
		if (publisherListener != null) {
			publisherListener.onPublisherStreamingStarted();
		}
	}

	@Override
	public RtpConsumer onDriverNeedsRtpConsumerForCodec(String codecName) {
		return null;
	}

	@Override
	public void onDriverFailedTrackResolution() {
		if (publisherListener != null) {
			publisherListener.onPublisherFailed();
		}
	}

	private class QosSender implements Runnable {
		@Override
		public void run() {
			Map<String, String> report = ClientLogger.generateQosReport(PublisherImpl.this);
			logger.trace(String.format("publisher qos report: %s", report));
			ClientLogger.sendQoS(report);
		}
	}
	
	protected void startClientQos() {
		// A single QosSender is created and then reused for every later schedule.
		if (qosSender == null) {
			qosSender = new QosSender();
		}
		// The first report goes out at 10 s, then the periodic one at 30 s, 60 s, 90 s and so on.
		qosSenderFutureFirst = Workers.getScheduledExecutorService().schedule(qosSender, 10L, TimeUnit.SECONDS);
		qosSenderFuturePeriodic = Workers.getScheduledExecutorService().scheduleAtFixedRate(qosSender, 30L, 30L, TimeUnit.SECONDS);
	}
	
	protected void stopClientQos() {
		if (qosSenderFutureFirst != null) {
			// cancel(true) also interrupts a report that is being sent at that moment.
			qosSenderFutureFirst.cancel(true);
		}
		if (qosSenderFuturePeriodic != null) {
			qosSenderFuturePeriodic.cancel(true);
		}
	}

	@Override
	public void onDriverFailed() {
		// The listener hears onPublisherFailed before disconnect sends onPublisherDisconnected.
		if (publisherListener != null) {
			publisherListener.onPublisherFailed();
		}
		disconnect();
	}

	/**
	 * Track selection as a bitmask whose codes 0 to 3 line up with AUDIO_TRACK and VIDEO_TRACK.
	 */
	private enum TrackMode {
		NONE(0), AUDIO_ONLY(1), VIDEO_ONLY(2), AUDIO_VIDEO(3);

		private int bits;

		private TrackMode(int bits) {
			this.bits = bits;
		}

		public int getMode() {
			return bits;
		}
		
		/**
		 * Returns null for any code other than 0, 1, 2 or 3.
		 */
		public static TrackMode fromTypeCode(int id) {
			for (TrackMode mode : values()) {
				if (mode.getMode() == id) {
					return mode;
				}
			}
	
			return null;
		}
	}

	@Override
	public String getWidgetType() {
		return "Publisher";
	}

	@Override
	public void onVideoCapturePreviewSurfaceDestroyed() {
		// Losing the preview surface ends the whole publish, audio included.
		disconnect();
	}
	
	@Override
	public boolean getPublishVideo() {
		// trackMode is read only here, in getPublishAudio and in connect, so setPublishVideo and
		// setPublishAudio change the tracks only if they are called before connect.
		return (trackMode.getMode() & PublisherImpl.VIDEO_TRACK) > 0;
	}

	@Override
	public boolean getPublishAudio() {
		return (trackMode.getMode() & PublisherImpl.AUDIO_TRACK) > 0; 
	}

	@Override
	public void setPublishVideo(boolean publishVideo) {
		if (publishVideo) {
			// For example AUDIO_ONLY gives 1 | 2 = 3, which is AUDIO_VIDEO. Every result stays
			// within 0 to 3, so fromTypeCode always finds a match.
			trackMode = TrackMode.fromTypeCode(trackMode.getMode() | PublisherImpl.VIDEO_TRACK);
		}
		else {
			// For example AUDIO_VIDEO gives 3 & ~2 = 1, which is AUDIO_ONLY.
			trackMode = TrackMode.fromTypeCode(trackMode.getMode() & ~PublisherImpl.VIDEO_TRACK);
		}
	}
	
	@Override
	public void setPublishAudio(boolean publishAudio) {
		if (publishAudio) {
			trackMode = TrackMode.fromTypeCode(trackMode.getMode() | PublisherImpl.AUDIO_TRACK);
		}
		else {
			// For example AUDIO_VIDEO gives 3 & ~1 = 2, which is VIDEO_ONLY, and AUDIO_ONLY drops
			// to NONE.
			trackMode = TrackMode.fromTypeCode(trackMode.getMode() & ~PublisherImpl.AUDIO_TRACK);
		}
	}
}
