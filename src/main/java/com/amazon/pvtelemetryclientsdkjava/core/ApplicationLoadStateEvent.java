package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an application load state event.
 * Tracks whether an application component is loading, loaded, unloading, or unloaded.
 */
public class ApplicationLoadStateEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final ApplicationLoadState state;
    private final long timestamp;
    private final long reltime;
    
    /**
     * Default constructor.
     */
    public ApplicationLoadStateEvent() {
        // The no-arg form leaves state null and both times at 0. toJSON then writes a null state
        // rather than failing.
        this.state = null;
        this.timestamp = 0L;
        this.reltime = 0L;
    }
    
    /**
     * Constructs an ApplicationLoadStateEvent with the specified state and timestamp.
     *
     * @param state The application load state
     * @param timestamp The event timestamp
     */
    public ApplicationLoadStateEvent(ApplicationLoadState state, TelemetryTime timestamp) {
        this.state = state;
        // timestamp must be non-null here, because there is no fallback to the system clock as in
        // PageLoadStateEvent.
        this.timestamp = timestamp.getTimestamp();
        // This is monotonic milliseconds from an arbitrary origin, meaningful only as differences
        // between events. For example, 7_250_000_000 ns becomes 7250 ms.
        this.reltime = System.nanoTime() / 1_000_000;
    }
    
    /**
     * Constructs an ApplicationLoadStateEvent with explicit timestamp and reltime values.
     *
     * @param state The application load state
     * @param timestamp The event timestamp
     * @param reltime The relative time in milliseconds
     */
    public ApplicationLoadStateEvent(ApplicationLoadState state, long timestamp, long reltime) {
        this.state = state;
        this.timestamp = timestamp;
        this.reltime = reltime;
    }
    
    /**
     * Gets the application load state.
     *
     * @return The current load state
     */
    public ApplicationLoadState getState() {
        return state;
    }
    
    @Override
    public String getSchema() {
        return SCHEMA;
    }
    
    @Override
    public long getTimestamp() {
        return timestamp;
    }
    
    @Override
    public long getReltime() {
        return reltime;
    }
    
    @Override
    public String toString() {
        return "ApplicationLoadStateEvent{" +
                "schema='" + getSchema() + '\'' +
                ", state=" + state +
                ", timestamp=" + timestamp +
                ", reltime=" + reltime +
                '}';
    }
    
    @JsonProperty
    public Object toJSON() {
        final Map<String, Object> eventObject = new HashMap<>();
        eventObject.put("_schema", getSchema());
        eventObject.put("_type", "ApplicationLoadState");
        eventObject.put("timestamp", timestamp);
        eventObject.put("reltime", reltime);
        eventObject.put("sequence", 0);
        final Map<String, Object> body = new HashMap<>();
        // A null state is kept as a JSON null; otherwise the constant name is written.
        body.put("state", state != null ? state.toString() : null);
        eventObject.put("body", body);
        System.out.println("[Reporting flow] ApplicationLoadStateEvent JSON: schema=" + eventObject.get("_schema") + ", type=" + eventObject.get("_type"));
        return eventObject;
    }
}
