/*
 * Collects timing and byte counts for one download through a mutable builder, then freezes them
 * into an immutable snapshot that also derives two bit rates. As the download progresses, callers
 * feed the builder: onHeadersReceived records latency, headers and URL; onBytesProcessed adds to a
 * running byte count; and onConnectionClosed records processing time. build may be called at any
 * point and repeatedly, and each call computes rates from the builder's state at that moment.
 */
package com.amazon.avod.media.downloadservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class DownloadStatistics
{
    private final long mLatencyInNanoseconds;
    private final long mProcessedTimeInNanoseconds;
    private final long mTotalTimeInNanoseconds;
    private final long mBytesProcessed;
    private final long mBandwidthBps;
    private final long mThroughputBps;
    
    @Nullable
    private final Map<String, List<String>> mUnformattedHeaders;
    @Nullable
    private final String mURL;
    
    /**
     * Converts bytes over a nanosecond span to bits per second by multiplying by 8000 (8 bits
     * times 1000 ms per second) and dividing by whole milliseconds, floored at 1 so spans under a
     * millisecond never divide by zero. Example: 1,000,000 bytes over 2,000,000,000 ns gives
     * 8,000,000,000 / 2000 = 4,000,000.
     */
    public static int getBitRateSeconds(final long bytes, final long timeInNanoseconds) {
        return (int)(bytes * 8000L / Math.max(TimeUnit.NANOSECONDS.toMillis(timeInNanoseconds), 1L));
    }
    
    private DownloadStatistics(final DownloadStatisticsBuilder builder) {
        this.mLatencyInNanoseconds = builder.mLatencyInNanoseconds;
        this.mProcessedTimeInNanoseconds = builder.mProcessedTimeInNanoseconds;
        // Total time is derived here rather than supplied: it is latency plus processing time.
        this.mTotalTimeInNanoseconds = builder.mLatencyInNanoseconds + builder.mProcessedTimeInNanoseconds;
        this.mBytesProcessed = builder.mBytesProcessed;
        // Bandwidth divides by processing time only, while throughput divides by latency plus
        // processing time. Before onConnectionClosed, processing time is 0, so bandwidth falls
        // back to the 1 ms floor.
        this.mBandwidthBps = getBitRateSeconds(this.mBytesProcessed, this.mProcessedTimeInNanoseconds);
        this.mThroughputBps = getBitRateSeconds(this.mBytesProcessed, this.mTotalTimeInNanoseconds);
        this.mUnformattedHeaders = builder.mUnformattedHeaders;
        this.mURL = builder.mURL;
    }
    
    public long getLatencyInNanos() {
        return this.mLatencyInNanoseconds;
    }
    
    public long getProcessedTimeInNanos() {
        return this.mProcessedTimeInNanoseconds;
    }
    
    public long getTotalTimeInNanos() {
        return this.mTotalTimeInNanoseconds;
    }
    
    public long getBytesProcessed() {
        return this.mBytesProcessed;
    }
    
    public long getBandwidth() {
        return this.mBandwidthBps;
    }
    
    public long getThroughput() {
        return this.mThroughputBps;
    }
    
    @Nullable
    public Map<String, List<String>> getUnformattedHeaders() {
        return this.mUnformattedHeaders;
    }
    
    @Nullable
    public String getURL() {
        return this.mURL;
    }
    
    public static DownloadStatisticsBuilder newBuilder() {
        return new DownloadStatisticsBuilder();
    }
    
    public static class DownloadStatisticsBuilder
    {
        private long mLatencyInNanoseconds;
        private long mProcessedTimeInNanoseconds;
        private long mBytesProcessed;
        
        @Nullable
        private Map<String, List<String>> mUnformattedHeaders;
        @Nullable
        private String mURL;
        
        public DownloadStatisticsBuilder onHeadersReceived(final long latencyInNanoseconds, @Nullable final Map<String, List<String>> unformattedHeaders, @Nullable final String url) {
            this.mLatencyInNanoseconds = latencyInNanoseconds;
            this.mUnformattedHeaders = unformattedHeaders;
            this.mURL = url;
            return this;
        }
        
        /**
         * Adds to the running total rather than replacing it, so it can be called once per chunk
         * read.
         */
        public DownloadStatisticsBuilder onBytesProcessed(final long bytesProcessedDelta) {
            this.mBytesProcessed += bytesProcessedDelta;
            return this;
        }
        
        public DownloadStatisticsBuilder onConnectionClosed(final long totalTimeInNanoseconds) {
            this.mProcessedTimeInNanoseconds = totalTimeInNanoseconds;
            return this;
        }
        
        public DownloadStatistics build() {
            return new DownloadStatistics(this);
        }
    }
}
