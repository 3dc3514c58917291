/*
 * Carries one crash: the application component that crashed, its subtype, crash time, stack trace
 * lines and message, all fixed at construction. getType reports CrashReport, which the
 * FaultIncident parent serializes under "_type".
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.fault;

import com.amazon.pvtelemetryclientsdkjava.core.ApplicationComponentType;
import com.amazon.pvtelemetryclientsdkjava.util.MutableCollectionDeserializer;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;

/**
 * Application crash report incident.
 */
public class CrashReportIncident extends FaultIncident {
    private final ApplicationComponentType componentType;
    private final String componentSubType;
    /**
     * A boxed Long, so an unknown crash time is null rather than 0.
     */
    private final Long crashTime;
    
    /**
     * Id.NONE stops Jackson from adding type metadata to the list, and reading it back goes
     * through MutableCollectionDeserializer.
     */
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonDeserialize(using = MutableCollectionDeserializer.class)
    private final List<String> stackTrace;
    
    private final String message;
    
    /**
     * All fields are null, so every getter returns null unless deserialization fills them.
     */
    public CrashReportIncident() {
        super();
        this.componentType = null;
        this.componentSubType = null;
        this.crashTime = null;
        this.stackTrace = null;
        this.message = null;
    }
    
    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getStackTrace; null arguments stay null.
     */
    public CrashReportIncident(ApplicationComponentType componentType,
                              String componentSubType,
                              Long crashTime,
                              List<String> stackTrace,
                              String message) {
        this.componentType = componentType;
        this.componentSubType = componentSubType;
        this.crashTime = crashTime;
        this.stackTrace = stackTrace;
        this.message = message;
    }
    
    @Override
    public FaultIncidentType getType() {
        return FaultIncidentType.CrashReport;
    }
    
    public ApplicationComponentType getComponentType() {
        return componentType;
    }
    
    public String getComponentSubType() {
        return componentSubType;
    }
    
    public Long getCrashTime() {
        return crashTime;
    }
    
    public List<String> getStackTrace() {
        return stackTrace;
    }
    
    public String getMessage() {
        return message;
    }
}
