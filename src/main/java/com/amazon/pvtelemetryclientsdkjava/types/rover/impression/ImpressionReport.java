package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Base class for impression reports.
 * Represents reports about UI content discovery and visibility.
 */
public abstract class ImpressionReport {
    
    /**
     * Gets the type of this impression report.
     * Serialized as the "_type" property.
     * 
     * @return the report type
     */
    @JsonProperty("_type")
    public abstract ReportType getType();
}
