package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for all lifecycle transitions.
 * Represents the lifecycle event being reported (for the entity).
 */
public abstract class LifecycleTransition {
    
    /**
     * Gets the lifecycle transition type.
     * 
     * @return the transition type for serialization discrimination
     */
    @JsonProperty("_type")
    public abstract LifecycleTransitionType getType();
}
