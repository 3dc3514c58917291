package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * PVEvent denoting the start of a customer's consumption cycle for a playback
 * media from a surface with an animated preview.
 *
 */
public class PlaybackLifecycleInitEvent implements PVEvent {

	private static final String SCHEMA = "Rover";

	private final String playerId;
	private final String titleId;
	private final PageContext pageContext;
	private final String clientId;
	private final long timestamp;
	private final long reltime;

	/**
	 * No-arg form leaves timestamp and reltime at 0 and all four identifiers null.
	 */
	public PlaybackLifecycleInitEvent() {
		this.timestamp = 0;
		this.reltime = 0;
		this.playerId = null;
		this.titleId = null;
		this.pageContext = null;
		this.clientId = null;
	}

	/**
	 * Creates a new instance of the PlaybackLifecycleInitEvent.
	 *
	 * @param time the processed time for the event
	 * @param playerId the playerId associated with this event
	 * @param titleId the titleId associated with this event
	 * @param pageContext the context of the page
	 * @param clientId the clientId associated with this event
	 */
	public PlaybackLifecycleInitEvent(TelemetryTime time, String playerId, String titleId, PageContext pageContext, String clientId) {
		// With no TelemetryTime, the wall-clock time in milliseconds is used instead.
		this.timestamp = time != null ? time.getTimestamp() : System.currentTimeMillis();
		// Monotonic clock in milliseconds, e.g. 5_250_000_000 ns gives 5250. Its origin is
		// arbitrary, so it is comparable only with other reltime values from the same JVM, never
		// with timestamp.
		this.reltime = System.nanoTime() / 1_000_000;
		this.playerId = playerId;
		this.titleId = titleId;
		this.pageContext = pageContext;
		this.clientId = clientId;
	}

	/**
	 * Returns the playerId associated with this event instance.
	 */
	public String getPlayerId() {
		return playerId;
	}

	/**
	 * Returns the titleId associated with this event instance.
	 */
	public String getTitleId() {
		return titleId;
	}

	/**
	 * Returns the pageContext associated with this event instance.
	 */
	public PageContext getPageContext() {
		return pageContext;
	}

	/**
	 * Returns the clientId associated with this event instance.
	 */
	public String getClientId() {
		return clientId;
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
		return "PlaybackLifecycleInitEvent{" +
				"schema='" + getSchema() + '\'' +
				", playerId='" + playerId + '\'' +
				", titleId='" + titleId + '\'' +
				", pageContext=" + pageContext +
				", clientId='" + clientId + '\'' +
				", timestamp=" + timestamp +
				", reltime=" + reltime +
				'}';
	}

	@JsonProperty
	public Object toJSON() {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("_schema", getSchema());
		eventMap.put("_type", "PlaybackLifecycleInit");
		eventMap.put("timestamp", timestamp);
		eventMap.put("reltime", reltime);
		// sequence is always 0 for this event.
		eventMap.put("sequence", 0);

		Map<String, Object> body = new HashMap<>();
		body.put("playerId", playerId);
		body.put("titleId", titleId);
		// pageContext is put in as the object itself, so its JSON form depends on how the
		// serializer handles PageContext.
		body.put("pageContext", pageContext);
		// Null identifiers are kept as null entries, not left out of the body.
		body.put("clientId", clientId);
		eventMap.put("body", body);

		System.out.println("[Reporting flow] PlaybackLifecycleInitEvent JSON: schema=" + eventMap.get("_schema") + ", type=" + eventMap.get("_type"));
		return eventMap;
	}
}
