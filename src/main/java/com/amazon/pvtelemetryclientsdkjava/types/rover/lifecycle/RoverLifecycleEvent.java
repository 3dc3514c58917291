package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Rover lifecycle event.
 * Reports application and playback lifecycle events.
 */
public class RoverLifecycleEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final LifecycleEntity entity;
    
    /**
     * Default constructor for Jackson deserialization.
     */
    public RoverLifecycleEvent() {
        this.timestamp = 0;
        this.reltime = 0;
        this.entity = null;
    }
    
    /**
     * Constructor with timestamp.
     * 
     * @param timestamp the timestamp of the lifecycle event (null for current time)
     * @param entity the lifecycle entity
     */
    public RoverLifecycleEvent(TelemetryTime timestamp, LifecycleEntity entity) {
        // A null timestamp falls back to wall-clock milliseconds at construction.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // Monotonic milliseconds, only comparable with other reltime values from the same process.
        this.reltime = System.nanoTime() / 1_000_000;
        this.entity = entity;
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
     * Gets the lifecycle entity.
     * 
     * @return the entity
     */
    public LifecycleEntity getEntity() {
        return entity;
    }
    
    @JsonProperty
    public Object toJSON() {
        Map<String, Object> json = new HashMap<>();
        
        // Rover schema structure
        json.put("_schema", getSchema());  // "Rover"
        json.put("_type", "Lifecycle");
        json.put("timestamp", timestamp);
        json.put("reltime", reltime);
        json.put("sequence", 0);
        
        Map<String, Object> body = new HashMap<>();
        
        // Serialize entity using Jackson (but exclude intentStorage)
        try {
            // A new mapper is created on every call.
            ObjectMapper mapper = new ObjectMapper();
            // Converting to a map makes it possible to remove keys before sending. A null entity
            // makes the next line throw, which the catch turns into a null "entity".
            Map<String, Object> entityMap = mapper.convertValue(entity, Map.class);
            
            // Remove intentStorage from entity's transition if present
            if (entityMap.containsKey("transition")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> transitionMap = (Map<String, Object>) entityMap.get("transition");
                if (transitionMap != null) {
                    transitionMap.remove("intentStorage");
                }
            }
            
            body.put("entity", entityMap);
        } catch (Exception e) {
            // If serialization fails, include entity object as-is
            body.put("entity", entity);
        }
        json.put("body", body);
        
        return json;
    }
}
