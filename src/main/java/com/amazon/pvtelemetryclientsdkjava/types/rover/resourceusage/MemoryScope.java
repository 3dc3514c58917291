package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Memory Scope enumeration.
 */
public enum MemoryScope {
    Application,
    Device
}
