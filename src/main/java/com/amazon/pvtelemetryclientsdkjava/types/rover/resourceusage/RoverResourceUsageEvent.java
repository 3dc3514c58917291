/*
 * Carries one combined resource-usage snapshot and turns it into the envelope map that is
 * serialized for the Rover schema. The constructor fixes a wall-clock timestamp and a monotonic
 * relative time. toJSON wraps these with schema, type and sequence fields around a body that holds
 * the memory list, storage list, battery and CPU objects as given.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PV Event for Rover resource usage statistics.
 */
public class RoverResourceUsageEvent implements PVEvent {
    private static final String SCHEMA = "Rover";
    
    private final long timestamp;
    private final long reltime;
    private final List<MemoryUtilization> memory;
    private final List<StorageUtilization> diskUtil;
    private final BatteryLife battery;
    private final CpuUtilization cpuUtil;

    public RoverResourceUsageEvent() {
        this.timestamp = 0L;
        this.reltime = 0L;
        this.memory = null;
        this.diskUtil = null;
        this.battery = null;
        this.cpuUtil = null;
    }

    public RoverResourceUsageEvent(TelemetryTime timestamp, List<MemoryUtilization> memory, 
                                  List<StorageUtilization> diskUtil, BatteryLife battery, 
                                  CpuUtilization cpuUtil) {
        // A null TelemetryTime falls back to the current wall-clock milliseconds.
        this.timestamp = timestamp != null ? timestamp.getTimestamp() : System.currentTimeMillis();
        // System.nanoTime has an arbitrary origin, so reltime only compares events within one JVM
        // run. Example: 5_250_000_000 ns becomes 5250 ms by integer division.
        this.reltime = System.nanoTime() / 1_000_000; // Convert to milliseconds
        this.memory = memory;
        this.diskUtil = diskUtil;
        this.battery = battery;
        this.cpuUtil = cpuUtil;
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

    public List<MemoryUtilization> getMemory() {
        return memory;
    }

    public List<StorageUtilization> getDiskUtil() {
        return diskUtil;
    }

    public BatteryLife getBattery() {
        return battery;
    }

    public CpuUtilization getCpuUtil() {
        return cpuUtil;
    }
    
    /**
     * Builds the JSON envelope for this event.
     */
    @JsonProperty
    public Object toJSON() {
        // Envelope layout:
        // {"_schema":"Rover","_type":"ResourceUsage","timestamp":...,"reltime":...,"sequence":0,"body":{...}}
        Map<String, Object> envelope = new HashMap<>();
        // HashMap keeps no insertion order, so the serialized keys may appear in a different order
        // than the layout above.
        envelope.put("_schema", getSchema());
        envelope.put("_type", "ResourceUsage");
        envelope.put("timestamp", this.timestamp);
        envelope.put("reltime", this.reltime);
        // Sequence is the constant 0 for every event built here.
        envelope.put("sequence", 0);
        
        // Create body containing all resource usage data
        Map<String, Object> body = new HashMap<>();
        // The body holds references to the lists and objects, so their contents at serialization
        // time are what gets written.
        body.put("memory", this.memory);
        body.put("diskUtil", this.diskUtil);
        body.put("battery", this.battery);
        body.put("cpuUtil", this.cpuUtil);
        envelope.put("body", body);
        
        // Each call prints the schema and type to standard output before returning the map.
        System.out.println("[Reporting flow] RoverResourceUsageEvent JSON: schema=" + envelope.get("_schema") + ", type=" + envelope.get("_type"));
        return envelope;
    }
}
