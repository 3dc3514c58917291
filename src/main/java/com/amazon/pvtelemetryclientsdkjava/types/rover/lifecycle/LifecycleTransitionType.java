package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Lifecycle types (transitions).
 * These describe the lifecycle events that are being reported.
 */
public enum LifecycleTransitionType {
    /** Transition for an entity being loaded */
    Load("Load", "LoadTransition"),
    
    /** Transition for an entity's visibility being changed */
    Visibility("Visibility", "VisibilityTransition"),
    
    /** Lifecycle indicating that an entity has initialized (is ready to be loaded) */
    Init("Init"),
    
    /** Intent starting lifecycle indicates that an intent has started */
    StartRequest("StartRequest", "IntentStart"),
    
    /** Surface lifecycle indicates that a surface/page change has occurred */
    Surface("Surface"),
    
    /** Intent ending lifecycle indicates that an intent has ended */
    EndRequest("EndRequest", "IntentEnd"),
    
    /** Lifecycle indicating that the entity has ended */
    End("End");
    
    /**
     * Only currentValue is ever written. Legacy values are accepted only when reading.
     */
    private final String currentValue;
    private final String[] legacyValues;
    
    LifecycleTransitionType(String currentValue, String... legacyValues) {
        this.currentValue = currentValue;
        this.legacyValues = legacyValues;
    }
    
    @JsonValue
    public String getCurrentValue() {
        return currentValue;
    }
    
    /**
     * Scans constants in declaration order and checks each constant's current value before its
     * legacy ones. Legacy names must stay unique across constants, or the first declared one wins.
     * Example: "IntentStart" reads as StartRequest and is written back as "StartRequest".
     */
    @JsonCreator
    public static LifecycleTransitionType fromString(String value) {
        for (LifecycleTransitionType type : values()) {
            // Check current value first
            if (type.currentValue.equals(value)) {
                return type;
            }
            // Check legacy values
            for (String legacyValue : type.legacyValues) {
                if (legacyValue.equals(value)) {
                    return type;
                }
            }
        }
        // Null or unrecognised input, including a name that was never a current or legacy value,
        // fails here.
        throw new IllegalArgumentException("Unknown LifecycleTransitionType: " + value);
    }
}
