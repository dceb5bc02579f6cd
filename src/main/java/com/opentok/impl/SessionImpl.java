package com.opentok.impl;

import android.content.Context;

import com.opentok.Publisher;
import com.opentok.client.DeviceInfo;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A session as the publisher and the client event reports see it: its identifiers and the
 * information the servers gave for it.
 */
public class SessionImpl {

	private static Logger logger = LoggerFactory.getLogger("opentok-session");

	/**
	 * What the servers told about the session.
	 */
	public static class SessionInfo {
		/** The host of the media server that publishers stream to. */
		public String mediaServerHostname;

		public SessionInfo(String mediaServerHostname) {
			this.mediaServerHostname = mediaServerHostname;
		}
	}

	// one identifier for this device, shared by its sessions
	private static final String deviceId = UUID.randomUUID().toString();

	private String apiKey;
	private String sessionId;
	// Given by the messaging server once the session connects; null until then.
	private String connectionId;
	private SessionInfo sessionInfo;

	public SessionImpl(Context context, String apiKey, String sessionId, SessionInfo sessionInfo) {
		DeviceInfo.setApplicationContext(context.getApplicationContext());
		this.apiKey = apiKey;
		this.sessionId = sessionId;
		this.sessionInfo = sessionInfo;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getConnectionId() {
		return connectionId;
	}

	/**
	 * Told by a publisher of this session just before it stops streaming.
	 */
	public void publisherWillClose(Publisher publisher) {
		logger.info(String.format("publisher of stream %s closes in session %s", publisher.getStreamId(), sessionId));
	}
}
