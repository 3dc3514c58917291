package com.amazon.pvtelemetryclientsdkjava.types.rover.lifecycle;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for all lifecycle entities.
 * Entities represent the owner of the lifecycle transition.
 */
public abstract class LifecycleEntity {
    
    /**
     * Gets the entity type.
     * 
     * @return the entity type for serialization discrimination
     */
    @JsonProperty("_type")
    public abstract EntityType getType();
}
