package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an application visibility state change event.
 * Tracks whether an application is in the foreground or background.
 */
public class ApplicationVisibilityStateEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final ApplicationVisibilityState state;
    private final long timestamp;
    private final long reltime;
    
    /**
     * Default constructor.
     */
    public ApplicationVisibilityStateEvent() {
        // The no-arg form leaves state null and both times at 0, which toJSON reports as a null
        // state.
        this.state = null;
        this.timestamp = 0L;
        this.reltime = 0L;
    }
    
    /**
     * Constructs an ApplicationVisibilityStateEvent with the specified state and timestamp.
     *
     * @param state The application visibility state
     * @param timestamp The event timestamp
     */
    public ApplicationVisibilityStateEvent(ApplicationVisibilityState state, TelemetryTime timestamp) {
        this.state = state;
        // A null TelemetryTime throws NullPointerException here, because this constructor has no
        // clock fallback.
        this.timestamp = timestamp.getTimestamp();
        // nanoTime has an arbitrary origin, so reltime only compares between events in the same
        // JVM. For example, 4_000_900_000 ns gives 4000 ms, with the remainder truncated.
        this.reltime = System.nanoTime() / 1_000_000;
    }
    
    /**
     * Constructs an ApplicationVisibilityStateEvent with explicit timestamp and reltime values.
     *
     * @param state The application visibility state
     * @param timestamp The event timestamp
     * @param reltime The relative time in milliseconds
     */
    public ApplicationVisibilityStateEvent(ApplicationVisibilityState state, long timestamp, long reltime) {
        this.state = state;
        this.timestamp = timestamp;
        this.reltime = reltime;
    }
    
    /**
     * Gets the application visibility state.
     *
     * @return The current visibility state
     */
    public ApplicationVisibilityState getState() {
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
        return "ApplicationVisibilityStateEvent{" +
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
        eventObject.put("_type", "ApplicationVisibilityState");
        eventObject.put("timestamp", timestamp);
        eventObject.put("reltime", reltime);
        eventObject.put("sequence", 0);
        final Map<String, Object> body = new HashMap<>();
        // The state is sent as its constant name, such as Foreground, or as null when absent.
        body.put("state", state != null ? state.toString() : null);
        eventObject.put("body", body);
        System.out.println("[Reporting flow] ApplicationVisibilityStateEvent JSON: schema=" + eventObject.get("_schema") + ", type=" + eventObject.get("_type"));
        return eventObject;
    }
}
