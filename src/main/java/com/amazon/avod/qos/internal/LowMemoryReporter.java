/*
 * Single-method callback; what reporting means is left to each implementation.
 */
package com.amazon.avod.qos.internal;

/**
 * Reports that the system is low on memory.
 */
public interface LowMemoryReporter {
    void reportLowMemory();
}
