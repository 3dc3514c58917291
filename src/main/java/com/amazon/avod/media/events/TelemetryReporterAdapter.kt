package com.amazon.avod.media.events

import com.amazon.avod.media.events.clientapi.EventConfig
import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.util.PlayerDLog
import com.amazon.pvtelemetryclientsdkjava.core.TelemetryReporter
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEvent
import com.amazon.pvtelemetryclientsdkjava.types.aloysius.AloysiusEventType
import com.google.common.base.Preconditions
import java.util.concurrent.atomic.AtomicInteger

/**
 * Adapter that bridges Android's MediaEventQueue interface with the SDK's TelemetryReporter.
 * Added events are either forwarded to the SDK or handed to the original queue,
 * depending on the Aloysius config. All other operations delegate to the original queue.
 */
class TelemetryReporterAdapter(
    private val telemetryReporter: TelemetryReporter,
    private val originalQueue: MediaEventQueue,
    private val aloysiusConfig: AloysiusConfig
) : MediaEventQueue {
    
    // Atomic generator for unique monotonic sequence-ids
    private val sequenceGenerator = AtomicInteger(0)

    /**
     * Adds a media event without context.
     * 
     * @param mediaEvent The media event to add
     */
    override fun add(mediaEvent: MediaEvent) {
        // A null context means SDK-routed events carry null watch session and player instance IDs.
        add(mediaEvent, null)
    }
    
    /**
     * Adds a media event WITH context.
     * If the feature flag is enabled, routes through TelemetryReporter.
     * Otherwise, delegates to the original database queue.
     * 
     * @param mediaEvent The media event to add
     * @param mediaEventContext Optional context carrying the watch session and player instance IDs
     */
    override fun add(mediaEvent: MediaEvent, mediaEventContext: MediaEventContext?) {
        Preconditions.checkNotNull(mediaEvent, "mediaEvent cannot be null")
        
        // Check feature flag to determine routing
        if (aloysiusConfig.shouldGetAloysiusBootstrapResponseFromSdk()) {
            // Route through SDK
            try {
                // Build AloysiusEvent from MediaEvent and MediaEventContext
                val timestamp = System.currentTimeMillis()
                // This is monotonic milliseconds with an arbitrary origin; only differences
                // between events are meaningful. For example, 5_123_456_789 ns becomes 5123 ms,
                // unaffected by wall-clock changes.
                val reltime = System.nanoTime() / 1_000_000
                // Counting is per adapter instance and starts at 1. A new instance restarts at 1,
                // and after Int.MAX_VALUE the value wraps to negative.
                val sequenceId = sequenceGenerator.incrementAndGet()
                
                // Use session and player instance IDs from context if available
                val watchSessionId = mediaEventContext?.watchSessionId
                val playerInstanceId = mediaEventContext?.playerInstanceId
                
                // Convert MediaEventType to AloysiusEventType by name
                val aloysiusEventType = try {
                    AloysiusEventType.valueOf(mediaEvent.getMediaEventType().name)
                } catch (e: IllegalArgumentException) {
                    // If names don't match exactly, use toString()
                    PlayerDLog.warnf("Event type name mismatch, using toString(): %s", mediaEvent.getMediaEventType())
                    // If this lookup also fails, the IllegalArgumentException reaches the outer
                    // catch and the event is dropped.
                    AloysiusEventType.valueOf(mediaEvent.getMediaEventType().toString())
                }
                
                val aloysiusEvent = AloysiusEvent.builder()
                    .withType(aloysiusEventType)
                    .withTimestamp(timestamp)
                    .withReltime(reltime)
                    .withSequence(sequenceId)
                    .withWatchSessionId(watchSessionId)
                    .withPlayerInstanceId(playerInstanceId)
                    .withBody(mediaEvent)  // MediaEvent directly, not toString()
                    .build()
                
                // Send event through TelemetryReporter
                telemetryReporter.reportAloysiusEvent(aloysiusEvent)
            } catch (e: Exception) {
                // Any failure, including an unmapped event type, is logged and the event is
                // dropped. It is neither thrown to the caller nor written to the original queue.
                PlayerDLog.errorf("Failed to send event via SDK: %s", e)
            }
        } else {
            // Use original queue (database)
            originalQueue.add(mediaEvent, mediaEventContext)
        }
    }
    
    /**
     * Returns the bootstrapped events from original queue.
     */
    override fun bootstrap(): List<MediaEventQueue.PersistentMediaEvent> {
        return originalQueue.bootstrap()
    }
    
    /**
     * Returns size including null app instance ID from original queue.
     */
    override fun sizeIncludingNullAppInstanceId(): Long {
        return originalQueue.sizeIncludingNullAppInstanceId()
    }
    
    /**
     * Returns the requested number of events from original queue.
     */
    override fun peek(numberOfEvents: Long): List<MediaEventQueue.PersistentMediaEvent> {
        // Reads, removals and counts see only the original queue, so events sent through the SDK
        // never appear in peek, size, remove or clear.
        return originalQueue.peek(numberOfEvents)
    }
    
    /**
     * Removes sequence ids from original queue.
     */
    override fun remove(appInstanceId: String, sequenceIds: List<Long>) {
        originalQueue.remove(appInstanceId, sequenceIds)
    }
    
    /**
     * Returns size from original queue.
     */
    override fun size(): Long {
        return originalQueue.size()
    }
    
    /**
     * Registers listener with original queue.
     */
    override fun registerMediaEventQueueListener(listener: MediaEventQueueListener) {
        originalQueue.registerMediaEventQueueListener(listener)
    }
    
    /**
     * Deregisters listener from original queue.
     */
    override fun deregisterMediaEventQueueListener(listener: MediaEventQueueListener) {
        originalQueue.deregisterMediaEventQueueListener(listener)
    }
    
    /**
     * Sets app instance ID on original queue.
     */
    override fun setAppInstanceId(appInstanceId: String) {
        // This affects only the original queue; events sent through the SDK do not use this ID.
        originalQueue.setAppInstanceId(appInstanceId)
    }
    
    /**
     * Sets event config on original queue.
     */
    override fun setEventConfig(eventConfig: Map<MediaEvent.MediaEventType, EventConfig>) {
        // This configures only the original queue; it has no effect on SDK-routed events.
        originalQueue.setEventConfig(eventConfig)
    }
    
    /**
     * Returns app instance ID from original queue.
     */
    override fun getAppInstanceId(): String? {
        return originalQueue.getAppInstanceId()
    }
    
    /**
     * Clears events from original queue.
     */
    override fun clear(): Int {
        return originalQueue.clear()
    }
}
