/*
 * Holds one immutable storage-area reading: total, usage, free space, an optional low-space
 * warning and the storage type. Unlike memory readings, free is a primitive and is always present,
 * reading 0 by default. lowSpaceWarning and storageType may be null.
 */
package com.amazon.pvtelemetryclientsdkjava.types.rover.resourceusage;

/**
 * Rover Storage Utilization structure.
 */
public class StorageUtilization {
    private final long total;
    private final double usage;
    private final long free;
    private final Boolean lowSpaceWarning;
    private final StorageType storageType;

    public StorageUtilization() {
        this.total = 0L;
        this.usage = 0.0;
        this.free = 0L;
        this.lowSpaceWarning = null;
        this.storageType = null;
    }

    /**
     * A provider without a free value must still pass a number, since null cannot be given for a
     * primitive.
     */
    public StorageUtilization(long total, double usage, long free, Boolean lowSpaceWarning, StorageType storageType) {
        this.total = total;
        this.usage = usage;
        this.free = free;
        this.lowSpaceWarning = lowSpaceWarning;
        this.storageType = storageType;
    }

    public long getTotal() {
        return total;
    }

    public double getUsage() {
        return usage;
    }

    public long getFree() {
        return free;
    }

    public Boolean getLowSpaceWarning() {
        return lowSpaceWarning;
    }

    public StorageType getStorageType() {
        return storageType;
    }
}
