/*
 * Holds a stream id and its creation time parsed from decimal text; null or unparseable text such
 * as "abc" gives 0.
 */
package com.galtavik.rumor.client;

public class StreamDescription {
	private String streamId;
	private Long creationTime;

	public StreamDescription(String streamId, String creationTime) {
		this.streamId = streamId;
		try {
			this.creationTime = Long.parseLong(creationTime);
		} catch (NumberFormatException e) {
			this.creationTime = 0L;
		}
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public String getStreamId() {
		return streamId;
	}

}
