package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * PVEvent reporting the visibility state of the video surface that hosts an
 * animated preview on the device display.
 */
public class PlaybackSurfaceVisibilityEvent implements PVEvent {

	private static final String SCHEMA = "Rover";

	private final String playerId;
	private final SurfaceVisibilityState visibility;
	private final PageContext pageContext;
	private final long timestamp;
	private final long reltime;

	/**
	 * No-arg form leaves timestamp and reltime at 0 and playerId, visibility and pageContext null.
	 */
	public PlaybackSurfaceVisibilityEvent() {
		this.timestamp = 0;
		this.reltime = 0;
		this.playerId = null;
		this.visibility = null;
		this.pageContext = null;
	}

	/**
	 * Creates a new instance of the PlaybackSurfaceVisibilityEvent.
	 *
	 * @param time the processed time for the event
	 * @param playerId the playerId associated with this event
	 * @param visibility the visibility state at the time of the event
	 * @param pageContext the context of the page
	 */
	public PlaybackSurfaceVisibilityEvent(TelemetryTime time, String playerId, SurfaceVisibilityState visibility,
										 PageContext pageContext) {
		// With no TelemetryTime, the wall-clock time in milliseconds is used instead.
		this.timestamp = time != null ? time.getTimestamp() : System.currentTimeMillis();
		// Monotonic clock in milliseconds, e.g. 5_250_000_000 ns gives 5250. Its origin is
		// arbitrary, so it is comparable only with other reltime values from the same JVM.
		this.reltime = System.nanoTime() / 1_000_000;
		this.playerId = playerId;
		this.visibility = visibility;
		this.pageContext = pageContext;
	}

	/**
	 * Returns the playerId associated with this event instance.
	 */
	public String getPlayerId() {
		return playerId;
	}

	/**
	 * Returns the visibility associated with this event instance.
	 */
	public SurfaceVisibilityState getVisibility() {
		return visibility;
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
		return "PlaybackSurfaceVisibilityEvent{" +
				"schema='" + getSchema() + '\'' +
				", playerId='" + playerId + '\'' +
				", visibility=" + visibility +
				", pageContext=" + pageContext +
				", timestamp=" + timestamp +
				", reltime=" + reltime +
				'}';
	}

	@JsonProperty
	public Object toJSON() {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("_schema", getSchema());
		eventMap.put("_type", "PlaybackSurfaceVisibility");
		eventMap.put("timestamp", timestamp);
		eventMap.put("reltime", reltime);
		// sequence is always 0 for this event.
		eventMap.put("sequence", 0);

		Map<String, Object> body = new HashMap<>();
		body.put("playerId", playerId);
		// Sent as the enum name, "Show" or "Hide"; a null visibility gives a null value instead of
		// throwing.
		body.put("visibility", visibility != null ? visibility.toString() : null);
		// pageContext is put in as the object itself, so its JSON form depends on the serializer.
		body.put("pageContext", pageContext);
		eventMap.put("body", body);

		System.out.println("[Reporting flow] PlaybackSurfaceVisibilityEvent JSON: schema=" + eventMap.get("_schema") + ", type=" + eventMap.get("_type"));
		return eventMap;
	}
}
