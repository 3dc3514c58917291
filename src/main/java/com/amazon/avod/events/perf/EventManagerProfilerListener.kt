package com.amazon.avod.events.perf

import com.amazon.avod.events.Event
import com.amazon.avod.events.EventType

/**
 * Interface for listeners that get signalled for various EventManager life-cycle events.
 */
interface EventManagerProfilerListener {
    /**
     * Called after an event is added to the EventManager's queue.
     *
     * @param successful Flag indicating whether the event was queued successfully
     */
    fun onEventQueued(event: Event, successful: Boolean)

    /**
     * Called after an EventType is processed off the main thread.
     *
     * @param eventCount The number of the time the caller has processed the given [EventType]
     * @param successful Flag indicated event processing was successful or not
     */
    fun onEventProcessed(eventType: EventType, successful: Boolean, eventCount: Int)
}
