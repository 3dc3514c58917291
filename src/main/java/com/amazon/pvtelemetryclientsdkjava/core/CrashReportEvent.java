package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a crash report event.
 * Contains information about application crashes including stack trace and error message.
 */
public class CrashReportEvent implements PVEvent {
    
    private static final String SCHEMA = "Rover";
    
    private final ApplicationComponentType componentType;
    private final String componentSubType;
    private final long timestamp;
    private final long reltime;
    
    /**
     * NONE keeps Jackson from writing a type id for this list, so it serialises as a plain JSON
     * array of strings.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final List<String> stackTrace;
    
    private final String message;
    
    /**
     * Default constructor.
     */
    public CrashReportEvent() {
        this.componentType = null;
        this.componentSubType = null;
        this.timestamp = 0L;
        this.reltime = 0L;
        // An empty list rather than null keeps stackTrace.size() in toString and callers of
        // getStackTrace safe.
        this.stackTrace = Collections.emptyList();
        this.message = null;
    }
    
    /**
     * Constructs a CrashReportEvent with stack trace list.
     *
     * @param componentType The application component type
     * @param componentSubType The component sub-type
     * @param timestamp The event timestamp
     * @param stackTrace The stack trace as a list of strings
     * @param message The error message
     */
    public CrashReportEvent(ApplicationComponentType componentType, String componentSubType,
                           TelemetryTime timestamp, List<String> stackTrace, String message) {
        this.componentType = componentType;
        this.componentSubType = componentSubType;
        // timestamp must be non-null, because there is no clock fallback as in
        // ListEditActionEvent.
        this.timestamp = timestamp.getTimestamp();
        // This is whole milliseconds of nanoTime. For example, 12_345_678_901 ns gives 12345 ms,
        // and only differences between events are meaningful.
        this.reltime = System.nanoTime() / 1_000_000;
        // unmodifiableList is a read-only view, not a copy, so later changes to the caller's list
        // still show through. A null list becomes an empty list.
        this.stackTrace = stackTrace != null ? Collections.unmodifiableList(stackTrace) 
                                             : Collections.emptyList();
        this.message = message;
    }
    
    /**
     * Constructs a CrashReportEvent with stack trace string.
     *
     * @param componentType The application component type
     * @param componentSubType The component sub-type
     * @param timestamp The event timestamp
     * @param stackTrace The stack trace as a single string
     * @param message The error message
     */
    public CrashReportEvent(ApplicationComponentType componentType, String componentSubType,
                           TelemetryTime timestamp, String stackTrace, String message) {
        this.componentType = componentType;
        this.componentSubType = componentSubType;
        this.timestamp = timestamp.getTimestamp();
        this.reltime = System.nanoTime() / 1_000_000;
        // The whole trace string becomes one element and is not split on line breaks. A null
        // string gives an empty list, not a list holding null.
        this.stackTrace = stackTrace != null ? Collections.singletonList(stackTrace) 
                                             : Collections.emptyList();
        this.message = message;
    }
    
    /**
     * Gets the application component type.
     *
     * @return The component type
     */
    public ApplicationComponentType getComponentType() {
        return componentType;
    }
    
    /**
     * Gets the component sub-type.
     *
     * @return The component sub-type
     */
    public String getComponentSubType() {
        return componentSubType;
    }
    
    /**
     * Gets the stack trace.
     *
     * @return The stack trace as an unmodifiable list of strings
     */
    public List<String> getStackTrace() {
        return stackTrace;
    }
    
    /**
     * Gets the error message.
     *
     * @return The error message
     */
    public String getMessage() {
        return message;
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
        return "CrashReportEvent{" +
                "schema='" + getSchema() + '\'' +
                ", componentType=" + componentType +
                ", componentSubType='" + componentSubType + '\'' +
                ", timestamp=" + timestamp +
                ", reltime=" + reltime +
                ", message='" + message + '\'' +
                ", stackTraceSize=" + stackTrace.size() +
                '}';
    }
    
    @JsonProperty
    public Object toJSON() {
        final Map<String, Object> eventObject = new HashMap<>();
        eventObject.put("_schema", getSchema());
        eventObject.put("_type", "CrashReport");
        eventObject.put("timestamp", timestamp);
        eventObject.put("reltime", reltime);
        eventObject.put("sequence", 0);
        final Map<String, Object> body = new HashMap<>();
        // componentType is sent as its constant name, or as null when absent.
        body.put("componentType", componentType != null ? componentType.toString() : null);
        body.put("componentSubType", componentSubType);
        // The list goes in as it is and serialises as an array, which is empty when no trace was
        // given.
        body.put("stackTrace", stackTrace);
        body.put("message", message);
        eventObject.put("body", body);
        System.out.println("[Reporting flow] CrashReportEvent JSON: schema=" + eventObject.get("_schema") + ", type=" + eventObject.get("_type"));
        return eventObject;
    }
}
