package com.amazon.pvtelemetryclientsdkjava.core;

import com.amazon.pvtelemetryclientsdkjava.storage.FileBasedOfflineStorage;
import com.amazon.pvtelemetryclientsdkjava.storage.OfflineStorageConfig;
import com.amazon.pvtelemetryclientsdkjava.types.PVEvent;
import com.amazon.pvtelemetryclientsdkjava.util.FixedPeriodTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Queue for storing telemetry events before they are sent to the server.
 */
public class TelemetryQueue {

    // Queue for in-memory storage - will be frequently flushed
    private final List<PVEvent> memoryQueue;
    
    // File-based offline storage
    private final FileBasedOfflineStorage offlineStorage;
    
    // Offline storage configuration
    private final OfflineStorageConfig config;
    
    // Last memory queue flush time
    private long lastMemoryFlushTime;
    
    // Timer for periodic memory queue flush
    private final FixedPeriodTimer memoryFlushTimer;

    /**
     * Creates a new telemetry queue with the specified storage path and configuration.
     *
     * @param storagePath The file system path for offline storage
     * @param config Configuration for offline storage behavior
     */
    public TelemetryQueue(String storagePath, OfflineStorageConfig config) {
        this.memoryQueue = new ArrayList<>();
        this.offlineStorage = new FileBasedOfflineStorage(storagePath);
        this.config = config;
        // Interval-based flushes in checkMemoryQueueFlush are measured from construction until the
        // first flush happens.
        this.lastMemoryFlushTime = System.currentTimeMillis();
        
        // Setup periodic memory queue flush
        this.memoryFlushTimer = new FixedPeriodTimer(
                this::flushMemoryQueueToStorage,
                config.getMemoryQueueFlushIntervalMs(),
                true,
                "Timer-MemoryQueue-to-Storage"
        );
        
        // The flush timer is only built in the constructor; add starts it on the first event that
        // arrives while the memory queue is empty.
        System.out.println("[TelemetryQueue] Initialized with offline storage. Memory queue max: " + 
                config.getMemoryQueueMaxEvents() + 
                ", flush interval: " + config.getMemoryQueueFlushIntervalMs() + "ms");
    }

    /**
     * Adds an event to the memory queue.
     * Events will be periodically flushed to the offline storage.
     *
     * @param event The event to add
     */
    public synchronized void add(PVEvent event) {
        // Start the memory flush timer if it's not running
        if (memoryQueue.isEmpty() && memoryFlushTimer.isStopped()) {
            System.out.println("[TelemetryQueue] Starting memory flush timer");
            // Only add starts the timer. Events that arrive only through addAll or prefix are
            // flushed by the size and interval checks, peek, flushToStorage or close.
            memoryFlushTimer.start();
        }
        
        // Add the event to in-memory queue
        if (event != null) {
            // The check runs after every add, so the event that brings the queue to
            // memoryQueueMaxEvents triggers the flush.
            memoryQueue.add(event);
            
            // Flush to storage if the queue is full or the flush interval has elapsed
            checkMemoryQueueFlush();
            
        } else {
            System.out.println("[TelemetryQueue] Warning: Attempted to add null event, skipping");
        }
    }

    /**
     * Adds multiple events to the memory queue at once.
     * Events will be periodically flushed to the offline storage.
     *
     * @param events The events to add
     */
    public synchronized void addAll(List<PVEvent> events) {
        // A null list is ignored without a log line. Null elements are dropped with a warning. An
        // empty list still runs the flush check, which may flush older events once the interval
        // has passed.
        if (events != null) {
            // Filter out null events before adding
            List<PVEvent> validEvents = events.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
                
            if (validEvents.size() != events.size()) {
                System.out.println("[TelemetryQueue] Warning: Filtered out " + 
                    (events.size() - validEvents.size()) + " null events");
            }
            
            // Add all valid events to memory queue
            memoryQueue.addAll(validEvents);
            
            // Flush to storage if the queue is full or the flush interval has elapsed
            checkMemoryQueueFlush();
        }
    }

    /**
     * Adds a critical event directly to the offline storage,
     * bypassing the memory queue.
     *
     * @param event The critical event to add
     */
    public void addCritical(PVEvent event) {
        System.out.println("[TelemetryQueue] Critical event received, immediate storage");
        // Critical events skip the memory queue, so they reach storage regardless of the flush
        // interval or queue size.
        if (event != null) {
            List<PVEvent> criticalEvents = Collections.singletonList(event);
            if (offlineStorage != null) {
                offlineStorage.storeCriticalEvents(criticalEvents);
            }
        }
    }

    /**
     * Gets the current size of the queue (memory + offline storage).
     *
     * @return The combined size of the queue
     */
    public int size() {
        // Counts events still in memory plus those the storage reports, so it can exceed what one
        // peek returns.
        return memoryQueue.size() + offlineStorage.getStoredEventCount();
    }

    /**
     * Gets a batch of events from the queue.
     * This will flush the memory queue to disk and then retrieve from offline storage.
     *
     * @param batchSize The maximum number of events to return
     * @return A list of events
     */
    public List<PVEvent> peek(int batchSize) {
        // First flush any events in memory to disk
        flushMemoryQueueToStorage();
        
        // Then get batch from offline storage
        return offlineStorage.getNextBatch(batchSize);
    }

    /**
     * Adds events to the front of the memory queue.
     *
     * @param events The events to add to the front
     */
    public synchronized void prefix(List<PVEvent> events) {
        // Add to memory queue
        memoryQueue.addAll(0, events);
        
        // Let normal flush mechanism handle storing them
        checkMemoryQueueFlush();
    }

    /**
     * Does nothing.
     *
     * @param eventsToRemove The events to remove
     */
    public synchronized void remove(List<PVEvent> eventsToRemove) {
    }

    /**
     * Check if memory queue should be flushed to storage.
     */
    private void checkMemoryQueueFlush() {
        // Flush if the interval has elapsed or the queue reached its max events
        boolean intervalElapsed = System.currentTimeMillis() - lastMemoryFlushTime >= config.getMemoryQueueFlushIntervalMs();
        // With max 100, the 100th buffered event triggers a flush. With interval 5000 and a last
        // flush at t=10000, any add from t=15000 on triggers one.
        boolean queueFull = memoryQueue.size() >= config.getMemoryQueueMaxEvents();
        
        if (intervalElapsed || queueFull) {
            flushMemoryQueueToStorage();
        }
    }

    /**
     * Flush memory queue to offline storage.
     */
    private synchronized void flushMemoryQueueToStorage() {
        if (!memoryQueue.isEmpty()) {
            // A copy goes to storage so that clearing memoryQueue next cannot empty a list storage
            // may still hold.
            List<PVEvent> eventsToFlush = new ArrayList<>(memoryQueue);
            offlineStorage.storeEvents(eventsToFlush);
            // Clearing happens only after storeEvents returns. If it throws, the events stay in
            // memory, the flush time is unchanged, and the next check tries again.
            memoryQueue.clear();
            // Updated only when something was flushed. After an idle stretch longer than the
            // interval, the next add flushes at once.
            lastMemoryFlushTime = System.currentTimeMillis();
            
            System.out.println("[TelemetryQueue] Flushed " + eventsToFlush.size() + " events from memory to offline storage");
        }
    }

    /**
     * Flush all events to storage for backup.
     * This can be called before application close.
     */
    public synchronized void flushToStorage() {
        flushMemoryQueueToStorage();
    }

    /**
     * Confirm that a batch was successfully sent to the server.
     *
     * @param batch The events that were successfully sent
     */
    public synchronized void confirmSuccess(List<PVEvent> batch) {
        offlineStorage.confirmBatchSuccess(batch);
    }

    /**
     * Handle a failure to send a batch to the server.
     *
     * @param batch The events that failed to send
     */
    public synchronized void handleFailure(List<PVEvent> batch) {
        offlineStorage.handleBatchFailure(batch);
    }

    /**
     * Shutdown the queue and ensure events are persisted.
     */
    public synchronized void close() {
        // Stop the timer to prevent new tasks from being scheduled
        if (memoryFlushTimer != null && !memoryFlushTimer.isStopped()) {
            // The timer is stopped first so no scheduled flush runs against storage after it is
            // closed below.
            memoryFlushTimer.stop();
        }
        
        // Final flush must precede offlineStorage.close so buffered events are persisted.
        flushMemoryQueueToStorage();
        if (offlineStorage != null) {
            offlineStorage.close();
        }
    }
}
