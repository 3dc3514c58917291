package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.types.rover.IntentToken;
import com.amazon.pvtelemetryclientsdkjava.types.rover.UiComponent;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rover impression event.
 * Reports UI component discovery and visibility.
 */
public class RoverImpressionEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final boolean focus;
    private final ImpressionReport report;
    
    /**
     * No type id is written or expected for this list. It is read back through
     * MutableCollectionDeserializer.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final List<UiComponent> components;
    
    @JsonProperty
    private final IntentToken intentToken;
    
    private final Boolean cacheHit;
    
    /**
     * Default constructor for Jackson deserialization.
     */
    public RoverImpressionEvent() {
        this.timestamp = 0;
        this.reltime = 0;
        this.focus = false;
        this.report = null;
        this.components = null;
        this.intentToken = null;
        this.cacheHit = null;
    }
    
    /**
     * Constructor with all parameters.
     * 
     * @param timestamp the timestamp of the impression (null for current time)
     * @param focus whether the content has focus
     * @param report the impression report
     * @param components the UI components
     * @param intentToken the intent token (optional)
     * @param cacheHit whether this was a cache hit (optional)
     */
    public RoverImpressionEvent(TelemetryTime timestamp, boolean focus,
                               ImpressionReport report, List<UiComponent> components,
                               IntentToken intentToken, Boolean cacheHit) {
        // A null timestamp falls back to wall-clock milliseconds at construction.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // Monotonic milliseconds, only comparable with other reltime values from the same process.
        this.reltime = System.nanoTime() / 1_000_000;
        this.focus = focus;
        this.report = report;
        // The list is stored by reference, so later changes by the caller show up in this event.
        this.components = components;
        this.intentToken = intentToken;
        this.cacheHit = cacheHit;
    }
    
    /**
     * Constructor without cache hit information.
     * 
     * @param timestamp the timestamp of the impression (null for current time)
     * @param focus whether the content has focus
     * @param report the impression report
     * @param components the UI components
     * @param intentToken the intent token (optional)
     */
    public RoverImpressionEvent(TelemetryTime timestamp, boolean focus,
                               ImpressionReport report, List<UiComponent> components,
                               IntentToken intentToken) {
        // A null cacheHit keeps "cacheHit" out of the body built by toJSON.
        this(timestamp, focus, report, components, intentToken, null);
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
    
    /**
     * Gets whether the content has focus.
     * 
     * @return true if focused
     */
    public boolean isFocus() {
        return focus;
    }
    
    /**
     * Gets the impression report.
     * 
     * @return the report
     */
    public ImpressionReport getReport() {
        return report;
    }
    
    /**
     * Gets the UI components.
     * 
     * @return the components
     */
    public List<UiComponent> getComponents() {
        return components;
    }
    
    /**
     * Gets the IntentToken object.
     * @return IntentToken instance
     */
    @JsonIgnore
    public IntentToken getIntentToken() {
        return intentToken;
    }
    
    /**
     * Gets the intent as a simple JSON string for the intent field.
     * Format: {"tokenId":"...","timestamp":...}
     * @return simple JSON string
     */
    @JsonProperty("intent")
    public String getIntent() {
        // Without a token, the tokenId is "unknown" and the timestamp is the current time, so
        // repeated calls return different strings.
        if (intentToken == null) {
            return "{\"tokenId\":\"unknown\",\"timestamp\":" + System.currentTimeMillis() + "}";
        }
        // The result is a JSON-formatted string, not a nested object. Token "abc" at 1000 gives
        // {"tokenId":"abc","timestamp":1000}.
        return "{\"tokenId\":\"" + intentToken.getTokenId() + "\",\"timestamp\":" + intentToken.getTimestamp() + "}";
    }
    
    /**
     * Gets whether this was a cache hit.
     * 
     * @return true if cache hit
     */
    public Boolean getCacheHit() {
        return cacheHit;
    }
    
    /**
     * Custom toJSON to serialize RoverImpressionEvent with the Rover schema structure.
     */
    @JsonProperty
    public Object toJSON() {
        Map<String, Object> json = new HashMap<>();
        
        // Rover schema structure
        json.put("_schema", getSchema());  // "Rover"
        json.put("_type", "Impression");
        json.put("timestamp", timestamp);
        json.put("reltime", reltime);
        json.put("sequence", 0);
        
        // Focus, report and components are always put in the body, even when report or components
        // are null.
        Map<String, Object> body = new HashMap<>();
        body.put("focus", focus);
        body.put("report", report);
        body.put("components", components);
        
        // Add intent and cacheHit at body level
        if (intentToken != null) {
            body.put("intent", getIntent());
        }
        // cacheHit is omitted rather than written as null.
        if (cacheHit != null) {
            body.put("cacheHit", cacheHit);
        }
        
        json.put("body", body);
        
        // Prints to standard output each time the event is serialized.
        System.out.println("[Reporting flow] RoverImpressionEvent JSON: schema=" + json.get("_schema") + ", type=" + json.get("_type"));
        return json;
    }
}
