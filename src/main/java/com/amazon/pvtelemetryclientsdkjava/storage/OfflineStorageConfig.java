package com.amazon.pvtelemetryclientsdkjava.storage;

/**
 * Configuration class for offline storage.
 */
public class OfflineStorageConfig {
    // Default Memory Queue settings
    public static final int DEFAULT_MEMORY_QUEUE_MAX_EVENTS = 5;
    public static final long DEFAULT_MEMORY_QUEUE_FLUSH_INTERVAL_MS = 3000;     // 3 seconds max flush interval
    
    private final int networkBatchMaxEvents;
    private final long networkBatchFlushIntervalMs;
    private final int memoryQueueMaxEvents;
    private final long memoryQueueFlushIntervalMs;
    
    /**
     * Constructor with default memory queue settings.
     */
    public OfflineStorageConfig(int networkBatchMaxEvents, long networkBatchFlushIntervalMs) {
        // Only this constructor checks its arguments; the four-argument one stores whatever it is
        // given.
        if (networkBatchMaxEvents <= 0) {
            throw new IllegalArgumentException("networkBatchMaxEvents must be positive");
        }
        if (networkBatchFlushIntervalMs <= 0) {
            throw new IllegalArgumentException("networkBatchFlushIntervalMs must be positive");
        }
        
        // The memory queue values below use integer division. A batch of 12 gives min(5, 12 / 5) =
        // 2 events, 25 or more gives the cap of 5, and fewer than 5 gives 0.
        this.networkBatchMaxEvents = networkBatchMaxEvents;
        this.networkBatchFlushIntervalMs = networkBatchFlushIntervalMs;
        
        // Derive memory queue settings from the network config, capped by the defaults
        this.memoryQueueMaxEvents = Math.min(DEFAULT_MEMORY_QUEUE_MAX_EVENTS, networkBatchMaxEvents / 5); // a fifth of the network batch size
        // An interval of 10000 ms gives min(3000, 1000) = 1000 ms, 30000 ms or more gives the cap
        // of 3000 ms, and under 10 ms gives 0.
        this.memoryQueueFlushIntervalMs = Math.min(DEFAULT_MEMORY_QUEUE_FLUSH_INTERVAL_MS, networkBatchFlushIntervalMs / 10); // Much shorter flush interval
    }
    
    /**
     * Constructor with all parameters.
     */
    public OfflineStorageConfig(int networkBatchMaxEvents, long networkBatchFlushIntervalMs,
                               int memoryQueueMaxEvents, long memoryQueueFlushIntervalMs) {
        this.networkBatchMaxEvents = networkBatchMaxEvents;
        this.networkBatchFlushIntervalMs = networkBatchFlushIntervalMs;
        this.memoryQueueMaxEvents = memoryQueueMaxEvents;
        this.memoryQueueFlushIntervalMs = memoryQueueFlushIntervalMs;
    }
    
    public int getNetworkBatchMaxEvents() {
        return networkBatchMaxEvents;
    }
    
    public long getNetworkBatchFlushIntervalMs() {
        return networkBatchFlushIntervalMs;
    }
    
    public int getMemoryQueueMaxEvents() {
        return memoryQueueMaxEvents;
    }
    
    public long getMemoryQueueFlushIntervalMs() {
        return memoryQueueFlushIntervalMs;
    }
}
