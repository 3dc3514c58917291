/*
 * Minimal contract batch serialization reads from every event: timestamp, relative time, schema.
 */
package com.amazon.pvtelemetryclientsdkjava.types;

public interface PVEvent {

    long getTimestamp();

    long getReltime();

    String getSchema();
}
