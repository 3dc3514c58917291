package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * PVEvent capturing when a customer is definitively done with a playback media
 * initiated from surfaces with animated preview.
 */
public class PlaybackIntentEndEvent implements PVEvent {

	/**
	 * Every event type in this package reports the same schema name, and it comes out as "_schema"
	 * in toJSON.
	 */
	private static final String SCHEMA = "Rover";

	private final String playerId;
	private final long timestamp;
	private final long reltime;
	private final PageContext pageContext;

	/**
	 * No-arg form leaves timestamp and reltime at 0 and every other field null, so toJSON emits
	 * null body values.
	 */
	public PlaybackIntentEndEvent() {
		this.timestamp = 0;
		this.reltime = 0;
		this.playerId = null;
		this.pageContext = null;
	}

	/**
	 * Creates a new instance of the PlaybackIntentEndEvent.
	 *
	 * @param time the processed time for the event
	 * @param playerId the playerId associated with this event
	 * @param pageContext the context of the page
	 */
	public PlaybackIntentEndEvent(TelemetryTime time, String playerId, PageContext pageContext) {
		// With no TelemetryTime, the wall-clock time in milliseconds is used instead.
		this.timestamp = time != null ? time.getTimestamp() : System.currentTimeMillis();
		// Monotonic clock in milliseconds, e.g. 5_250_000_000 ns gives 5250. Its origin is
		// arbitrary, so compare it only with reltime from the same JVM, not with timestamp.
		this.reltime = System.nanoTime() / 1_000_000;
		this.playerId = playerId;
		this.pageContext = pageContext;
	}

	/**
	 * Returns the playerId associated with this event instance.
	 */
	public String getPlayerId() {
		return playerId;
	}

	/**
	 * Returns the pageContext associated with this event instance.
	 */
	public PageContext getPageContext() {
		return pageContext;
	}

	/**
	 * Returns the {@code Rover} schema identifier.
	 */
	public String getSchema() {
		return SCHEMA;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getReltime() {
		return reltime;
	}

	@Override
	public String toString() {
		return "PlaybackIntentEndEvent{" +
				"schema='" + getSchema() + '\'' +
				", playerId='" + playerId + '\'' +
				", pageContext=" + pageContext +
				", timestamp=" + timestamp +
				", reltime=" + reltime +
				'}';
	}

	@JsonProperty
	public Object toJSON() {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("_schema", getSchema());
		eventMap.put("_type", "PlaybackIntentEnd");
		eventMap.put("timestamp", timestamp);
		eventMap.put("reltime", reltime);
		// sequence is always 0 for this event.
		eventMap.put("sequence", 0);

		Map<String, Object> body = new HashMap<>();
		body.put("playerId", playerId);
		body.put("pageContext", pageContext);
		eventMap.put("body", body);

		System.out.println("[Reporting flow] PlaybackIntentEndEvent JSON: schema=" + eventMap.get("_schema") + ", type=" + eventMap.get("_type"));
		return eventMap;
	}
}
