package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

/**
 * Impression steps.
 * Specifies what step of impression / discovery a content is in.
 */
public enum ImpressionStep {
    /** Content is loading */
    Loading,
    
    /** Content has loaded */
    Loaded,
    
    /** Content is interactive */
    Interactive,
    
    /** Content is visible */
    Visible,
    
    /** Content is hidden */
    Hidden
}
