/*
 * Wraps a single long millisecond timestamp with value semantics: two instances are equal exactly
 * when their timestamps are equal.
 */
package com.amazon.pvtelemetryclientsdkjava.core;

import java.util.Objects;

/**
 * A point in time for telemetry events, in wall-clock milliseconds since the epoch.
 * The default constructor takes the current time.
 */
public class TelemetryTime {

    private long timestamp;

    /**
     * Constructs a TelemetryTime holding the current wall-clock time.
     */
    public TelemetryTime() {
        // Reads the clock once, at construction; every later getTimestamp call returns that same
        // value.
        this(System.currentTimeMillis());
    }

    /**
     * Constructs a TelemetryTime holding the given time.
     *
     * @param timestamp Milliseconds since the epoch
     */
    public TelemetryTime(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Gets the time.
     *
     * @return Milliseconds since the epoch
     */
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means an instance of a subclass is never equal to a plain
        // TelemetryTime holding the same timestamp.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return timestamp == ((TelemetryTime) o).timestamp;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the timestamp into a one-element array, so equal timestamps always
        // give equal hash codes, which matches equals.
        return Objects.hash(timestamp);
    }

    @Override
    public String toString() {
        return "TelemetryTime{timestamp=" + timestamp + "}";
    }
}
