package com.amazon.pvtelemetryclientsdkjava.types.rover.impression;

/**
 * Types of impression reports.
 * Used for type discrimination in impression report hierarchy.
 */
public enum ReportType {
    /** Summary impression report */
    Summary,
    
    /** Granular impression report */
    Granular
}
