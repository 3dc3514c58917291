package com.amazon.pvtelemetryclientsdkjava.types.rover.fault;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Rover fault event.
 * Reports application faults such as crashes.
 */
public class RoverFaultEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final FaultIncident incident;
    
    /**
     * Default constructor for Jackson deserialization.
     */
    public RoverFaultEvent() {
        // Deserialized events start with timestamp and reltime at 0.
        this.timestamp = 0;
        this.reltime = 0;
        this.incident = null;
    }
    
    /**
     * Constructor with timestamp.
     * 
     * @param timestamp the timestamp of the fault (null for current time)
     * @param incident the fault incident
     */
    public RoverFaultEvent(TelemetryTime timestamp, FaultIncident incident) {
        // A null timestamp falls back to wall-clock milliseconds at construction.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // Monotonic clock in milliseconds, unrelated to wall-clock time. It is only meaningful
        // when compared with other reltime values from the same process.
        this.reltime = System.nanoTime() / 1_000_000;
        this.incident = incident;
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
     * Gets the fault incident.
     * 
     * @return the fault incident
     */
    public FaultIncident getIncident() {
        return incident;
    }
    
    /**
     * Custom toJSON to serialize RoverFaultEvent with the Rover schema structure.
     */
    @JsonProperty
    public Object toJSON() {
        // A new map is built on every call. The incident is placed under "body" unconverted, so it
        // is serialized by whoever serializes this map.
        Map<String, Object> json = new HashMap<>();
        
        // Rover schema structure
        json.put("_schema", getSchema());  // "Rover"
        json.put("_type", "Fault");
        json.put("timestamp", timestamp);
        json.put("reltime", reltime);
        // Sequence is always 0 here.
        json.put("sequence", 0);
        
        Map<String, Object> body = new HashMap<>();
        body.put("incident", incident);
        json.put("body", body);
        
        // Prints to standard output each time the event is serialized.
        System.out.println("[Reporting flow] RoverFaultEvent JSON: schema=" + json.get("_schema") + ", type=" + json.get("_type"));
        return json;
    }
}
