package com.amazon.pvtelemetryclientsdkjava.types.rover.fault;

/**
 * Types of fault incidents.
 * Used for type discrimination in fault incident hierarchy.
 */
public enum FaultIncidentType {
    /** Crash report incident */
    CrashReport
}
