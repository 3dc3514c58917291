package com.amazon.pvtelemetryclientsdkjava.types.rover.fault;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for fault incidents.
 * All fault incident types must extend this class.
 */
public abstract class FaultIncident {
    
    /**
     * Gets the type of this fault incident.
     * Serialized as the "_type" property.
     * 
     * @return the fault incident type
     */
    @JsonProperty("_type")
    public abstract FaultIncidentType getType();
}
