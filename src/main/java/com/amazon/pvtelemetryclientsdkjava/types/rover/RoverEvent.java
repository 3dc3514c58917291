/*
 * Base for events under the Rover schema; both times are fixed once, at construction.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover;

import com.amazon.pvtelemetryclientsdkjava.core.TelemetryTime;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;

public abstract class RoverEvent implements PVEvent {
    private static final String SCHEMA = "Rover";
    protected final long timestamp;
    protected final long reltime;

    protected RoverEvent(TelemetryTime telemetryTime) {
        // A null telemetryTime falls back to the wall clock, while reltime is always read from the
        // monotonic clock, whatever telemetryTime holds.
        timestamp = telemetryTime != null ? telemetryTime.getTimestamp() : System.currentTimeMillis();
        reltime = System.nanoTime() / 1000000;
    }

    @Override
    public String getSchema() {
        return SCHEMA;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getReltime() {
        return reltime;
    }
}
