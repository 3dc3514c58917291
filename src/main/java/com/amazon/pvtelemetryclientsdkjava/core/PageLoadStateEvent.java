package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a page load state event.
 * Tracks when a page is loading or fully loaded.
 */
public class PageLoadStateEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final PageLoadState state;
    private final PageContext pageContext;
    
    /**
     * Default constructor.
     */
    public PageLoadStateEvent() {
        // The no-arg form leaves state and pageContext null and both times at 0.
        this.timestamp = 0L;
        this.reltime = 0L;
        this.state = null;
        this.pageContext = null;
    }
    
    /**
     * Constructs a PageLoadStateEvent.
     *
     * @param timestamp Event timestamp from TelemetryTime
     * @param state Load state (loading or loaded)
     * @param pageContext UX context of the page
     */
    public PageLoadStateEvent(TelemetryTime timestamp, PageLoadState state, PageContext pageContext) {
        // A null TelemetryTime falls back to System.currentTimeMillis().
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // reltime is nanoTime in whole milliseconds. For example, 1_999_999 ns gives 1 ms, and
        // only differences between events are meaningful.
        this.reltime = System.nanoTime() / 1_000_000; // Relative time in milliseconds
        this.state = state;
        // The context is stored by reference, so setter calls on it after this point change the
        // emitted event.
        this.pageContext = pageContext;
    }
    
    /**
     * Gets the page load state.
     */
    public PageLoadState getState() {
        return state;
    }
    
    /**
     * Gets the page context.
     */
    public PageContext getPageContext() {
        return pageContext;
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
        return "PageLoadStateEvent{" +
                "schema='" + getSchema() + '\'' +
                ", state=" + state +
                ", pageContext=" + pageContext +
                ", timestamp=" + timestamp +
                ", reltime=" + reltime +
                '}';
    }

    @JsonProperty
    public Object toJSON() {
        final Map<String, Object> eventObject = new HashMap<>();
        eventObject.put("_schema", getSchema());
        eventObject.put("_type", "PageLoadState");
        eventObject.put("timestamp", timestamp);
        eventObject.put("reltime", reltime);
        eventObject.put("sequence", 0);
        final Map<String, Object> body = new HashMap<>();
        body.put("state", state != null ? state.toString() : null);
        // The PageContext goes in as an object for the JSON mapper to expand, or as null.
        body.put("pageContext", pageContext);
        eventObject.put("body", body);
        System.out.println("[Reporting flow] PageLoadStateEvent JSON: schema=" + eventObject.get("_schema") + ", type=" + eventObject.get("_type"));
        return eventObject;
    }
}
