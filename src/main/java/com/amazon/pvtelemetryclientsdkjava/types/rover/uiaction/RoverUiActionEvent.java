/*
 * Builds a Rover-schema UI action event. It holds a timestamp, a relative time, whether the
 * customer acted, the action performed, the intents it expressed and the component involved.
 * toJSON assembles the wire shape: a top-level map with "_schema", "_type", timing and sequence
 * entries, plus a nested "body" map holding the four payload values. @JsonProperty exposes that
 * map to Jackson. All fields are final and are set only in the constructors.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.uiaction;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoverUiActionEvent implements PVEvent {
    /**
     * Returned by getSchema and written as "_schema" in toJSON.
     */
    private static final String SCHEMA = "Rover";

    @Override
    public String getSchema() { return SCHEMA; }

    /**
     * Sets both times to zero, customer to false and the payload fields to null, so the event
     * carries no wall-clock time.
     */
    public RoverUiActionEvent() {
        timestamp = 0L;
        reltime = 0L;
        customer = false;
        action = null;
        intents = null;
        component = null;
    }

    public RoverUiActionEvent(TelemetryTime timestamp,
                              boolean customer,
                              UiAction action,
                              List<UiIntent> intents,
                              UiComponent component) {
        // Falls back to the current wall-clock milliseconds when no TelemetryTime is given.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // Converts monotonic nanoseconds to milliseconds, e.g. 5,250,000,000 ns becomes 5250 ms.
        // Because nanoTime's origin is arbitrary, this value only compares events within one JVM.
        this.reltime = System.nanoTime() / 1000000L;
        this.customer = customer;
        this.action = action;
        this.intents = intents;
        this.component = component;
    }

    private final long timestamp;
    private final long reltime;
    private final boolean customer;
    private final UiAction action;
    /**
     * Turns off polymorphic type info for the list and uses the custom deserializer instead. Each
     * UiIntent still writes its own "_type" through getType.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final List<UiIntent> intents;
    private final UiComponent component;

    @Override
    public long getTimestamp() { return timestamp; }

    @Override
    public long getReltime() { return reltime; }

    public boolean isCustomer() { return customer; }
    public UiAction getAction() { return action; }
    public List<UiIntent> getIntents() { return intents; }
    public UiComponent getComponent() { return component; }

    /**
     * Builds fresh maps on every call. Because they are HashMaps, key order in the output is not
     * fixed.
     */
    @JsonProperty
    public Object toJSON() {
        Map<String, Object> result = new HashMap<>();
        result.put("_schema", getSchema());
        result.put("_type", "UIAction");
        result.put("timestamp", timestamp);
        result.put("reltime", reltime);
        // Sequence is always written as 0 here.
        result.put("sequence", 0);

        Map<String, Object> body = new HashMap<>();
        // Payload objects go in as they are, so their own getters and annotations shape the nested
        // output.
        body.put("customer", customer);
        body.put("action", action);
        body.put("intents", intents);
        body.put("component", component);

        result.put("body", body);
        // Prints to standard output on every call, so each serialization logs one line.
        System.out.println("[Reporting flow] RoverUiActionEvent JSON: schema=" + result.get("_schema") + 
                ", type=" + result.get("_type"));
        return result;
    }
}
