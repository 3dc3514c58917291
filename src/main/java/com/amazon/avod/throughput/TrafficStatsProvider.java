package com.amazon.avod.throughput;

import android.net.TrafficStats;

/**
 * Indirection for TrafficStats in order to improve testability.
 */
public class TrafficStatsProvider {
    /**
     * The methods are non-final so a test subclass can return fixed counter values.
     */
    public long getUidRxBytes(final int uid) {
        return TrafficStats.getUidRxBytes(uid);
    }

    public long getTotalRxBytes(){
        return TrafficStats.getTotalRxBytes();
    }
}
