/*
 * Holds a list of PVEvent objects together with one timestamp, in a shape Jackson can serialize
 * and read back. Each event is written with an "@class" property naming its concrete class, so
 * mixed event subclasses are restored as their own types. The constructors and setEvents keep the
 * list an ArrayList. getEvents returns that same list object, not a copy.
 */
package com.amazon.pvtelemetryclientsdkjava.storage;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a batch of events.
 *
 */
public class EventBatch {
    
    @JsonProperty("events")
    @JsonTypeInfo(
        use = JsonTypeInfo.Id.CLASS,
        include = JsonTypeInfo.As.PROPERTY,
        property = "@class"
    )
    private List<PVEvent> events;
    
    @JsonProperty("timestamp")
    private long timestamp;
    
    /**
     * The timestamp stays 0 until it is set.
     */
    public EventBatch() {
        this.events = new ArrayList<>();
    }
    
    public EventBatch(List<PVEvent> events, long timestamp) {
        // Copy into an ArrayList
        this.events = new ArrayList<>(events);
        this.timestamp = timestamp;
    }
    
    public List<PVEvent> getEvents() {
        return events;
    }
    
    public void setEvents(List<PVEvent> events) {
        // Ensure serializable collection type
        if (events instanceof ArrayList) {
            // An ArrayList is stored without copying, so the caller and this batch share it and
            // later changes on either side are visible to both.
            this.events = events;
        } else if (events != null) {
            this.events = new ArrayList<>(events);
        } else {
            this.events = new ArrayList<>();
        }
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
