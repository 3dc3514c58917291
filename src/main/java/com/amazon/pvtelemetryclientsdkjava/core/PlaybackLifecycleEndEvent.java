package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * PVEvent denoting a customer is definitively done consuming the playback
 * media from a surface with an animated preview.
 *
 */
public class PlaybackLifecycleEndEvent implements PVEvent {

	private static final String SCHEMA = "Rover";

	private final String playerId;
	private final long timestamp;
	private final long reltime;

	/**
	 * No-arg form leaves timestamp and reltime at 0 and playerId null.
	 */
	public PlaybackLifecycleEndEvent() {
		this.timestamp = 0;
		this.reltime = 0;
		this.playerId = null;
	}

	/**
	 * Creates a new instance of the PlaybackLifecycleEndEvent.
	 *
	 * @param time the processed time for the event
	 * @param playerId the playerId associated with this event
	 */
	public PlaybackLifecycleEndEvent(TelemetryTime time, String playerId) {
		// With no TelemetryTime, the wall-clock time in milliseconds is used instead.
		this.timestamp = time != null ? time.getTimestamp() : System.currentTimeMillis();
		// Monotonic clock in milliseconds, e.g. 5_250_000_000 ns gives 5250. It is comparable only
		// with other reltime values from the same JVM.
		this.reltime = System.nanoTime() / 1_000_000;
		this.playerId = playerId;
	}

	/**
	 * Returns the playerId associated with this event instance.
	 */
	public String getPlayerId() {
		return playerId;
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
		return "PlaybackLifecycleEndEvent{" +
				"schema='" + getSchema() + '\'' +
				", playerId='" + playerId + '\'' +
				", timestamp=" + timestamp +
				", reltime=" + reltime +
				'}';
	}

	@JsonProperty
	public Object toJSON() {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("_schema", getSchema());
		eventMap.put("_type", "PlaybackLifecycleEnd");
		eventMap.put("timestamp", timestamp);
		eventMap.put("reltime", reltime);
		// sequence is always 0 for this event.
		eventMap.put("sequence", 0);

		Map<String, Object> body = new HashMap<>();
		// playerId is the only body field, and it may be null.
		body.put("playerId", playerId);
		eventMap.put("body", body);

		System.out.println("[Reporting flow] PlaybackLifecycleEndEvent JSON: schema=" + eventMap.get("_schema") + ", type=" + eventMap.get("_type"));
		return eventMap;
	}
}
