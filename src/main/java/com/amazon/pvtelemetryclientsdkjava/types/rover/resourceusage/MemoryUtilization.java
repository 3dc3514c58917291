/*
 * Holds one immutable memory reading for an application or device scope. Total and usage are
 * primitives and default to 0. The scope and the five optional fields may be null, meaning not
 * reported. Only the eight-argument constructor sets free, lowMemory, wired, active and inactive.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Rover Memory Utilization structure.
 */
public class MemoryUtilization {
    /**
     * Jackson serializes the scope under the key _type instead of the field name.
     */
    @JsonProperty("_type")
    private final MemoryScope type;
    private final long total;
    private final double usage;
    private final Long free;
    private final Boolean lowMemory;
    private final Long wired;
    private final Long active;
    private final Long inactive;

    public MemoryUtilization() {
        this.type = null;
        this.total = 0L;
        this.usage = 0.0;
        this.free = null;
        this.lowMemory = null;
        this.wired = null;
        this.active = null;
        this.inactive = null;
    }

    /**
     * The three-value form leaves every optional field null, so the collector's per-kind memory
     * path forwards null for free and lowMemory.
     */
    public MemoryUtilization(MemoryScope type, long total, double usage) {
        this.type = type;
        this.total = total;
        this.usage = usage;
        this.free = null;
        this.lowMemory = null;
        this.wired = null;
        this.active = null;
        this.inactive = null;
    }

    public MemoryUtilization(MemoryScope type, long total, double usage, Long free, Boolean lowMemory, Long wired, Long active, Long inactive) {
        this.type = type;
        this.total = total;
        this.usage = usage;
        this.free = free;
        this.lowMemory = lowMemory;
        this.wired = wired;
        this.active = active;
        this.inactive = inactive;
    }

    public MemoryScope getType() {
        return type;
    }

    public long getTotal() {
        return total;
    }

    public double getUsage() {
        return usage;
    }

    public Long getFree() {
        return free;
    }

    public Boolean getLowMemory() {
        return lowMemory;
    }

    public Long getWired() {
        return wired;
    }

    public Long getActive() {
        return active;
    }

    public Long getInactive() {
        return inactive;
    }
}
