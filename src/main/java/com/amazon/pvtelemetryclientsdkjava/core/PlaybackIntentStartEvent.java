package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * PVEvent marking when a customer has committed to playing something on a
 * surface with an animated preview.
 */
public class PlaybackIntentStartEvent implements PVEvent {

	private static final String SCHEMA = "Rover";

	private final String playerId;
	/**
	 * Boxed so that a null (not given) stays distinct from false in the emitted body.
	 */
	private final Boolean isAutoplay;
	private final PageContext pageContext;
	private final InputType inputType;
	private final long timestamp;
	private final long reltime;

	/**
	 * No-arg form leaves timestamp and reltime at 0 and every other field null, so toJSON emits
	 * null body values.
	 */
	public PlaybackIntentStartEvent() {
		this.timestamp = 0;
		this.reltime = 0;
		this.playerId = null;
		this.isAutoplay = null;
		this.pageContext = null;
		this.inputType = null;
	}

	/**
	 * Creates a new instance of the PlaybackIntentStartEvent.
	 *
	 * @param time the processed time for the event
	 * @param playerId the playerId associated with this event
	 * @param isAutoplay whether this event was triggered from autoplay
	 * @param pageContext the context of the page
	 * @param inputType the input type of the Action that triggered this event
	 */
	public PlaybackIntentStartEvent(TelemetryTime time, String playerId, Boolean isAutoplay, PageContext pageContext, InputType inputType) {
		// With no TelemetryTime, the wall-clock time in milliseconds is used instead.
		this.timestamp = time != null ? time.getTimestamp() : System.currentTimeMillis();
		// Monotonic clock in milliseconds, e.g. 5_250_000_000 ns gives 5250. Its origin is
		// arbitrary, so compare it only with other reltime values from the same JVM.
		this.reltime = System.nanoTime() / 1_000_000;
		this.playerId = playerId;
		this.isAutoplay = isAutoplay;
		this.pageContext = pageContext;
		this.inputType = inputType;
	}

	/**
	 * Returns the playerId associated with this event instance.
	 */
	public String getPlayerId() {
		return playerId;
	}

	/**
	 * Returns whether the playback intent start relates to an autoplayed
	 * animated preview.
	 */
	public Boolean getIsAutoplay() {
		return isAutoplay;
	}

	/**
	 * Returns the pageContext associated with this event instance.
	 */
	public PageContext getPageContext() {
		return pageContext;
	}

	/**
	 * Returns the inputType associated with this event instance.
	 */
	public InputType getInputType() {
		return inputType;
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
		return "PlaybackIntentStartEvent{" +
				"schema='" + getSchema() + '\'' +
				", playerId='" + playerId + '\'' +
				", isAutoplay=" + isAutoplay +
				", pageContext=" + pageContext +
				", inputType=" + inputType +
				", timestamp=" + timestamp +
				", reltime=" + reltime +
				'}';
	}

	@JsonProperty
	public Object toJSON() {
		Map<String, Object> eventMap = new HashMap<>();
		eventMap.put("_schema", getSchema());
		eventMap.put("_type", "PlaybackIntentStart");
		eventMap.put("timestamp", timestamp);
		eventMap.put("reltime", reltime);
		// sequence is always 0 for this event.
		eventMap.put("sequence", 0);

		Map<String, Object> body = new HashMap<>();
		body.put("playerId", playerId);
		// A null isAutoplay is put in as null, not as false.
		body.put("isAutoplay", isAutoplay);
		body.put("pageContext", pageContext);
		// inputType is sent as its toString() text, and a null inputType gives a null value
		// instead of throwing.
		body.put("inputType", inputType != null ? inputType.toString() : null);
		eventMap.put("body", body);

		System.out.println("[Reporting flow] PlaybackIntentStartEvent JSON: schema=" + eventMap.get("_schema") + ", type=" + eventMap.get("_type"));
		return eventMap;
	}
}
