package com.amazon.avod.sonarclientsdk.platform

import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher
import com.amazon.avod.sonarclientsdk.SonarEvent

/**
 * [SonarEventBus] is a simple wrapper around the single thread event bus that only accepts
 * [SonarEvent]s.
 */
class SonarEventBus : SingleThreadedEventDispatcher("SonarEventBus") {
    /**
     * @throws IllegalArgumentException if a non [SonarEvent] is posted to this method
     */
    override fun postEvent(event: Any?) {
        // A null event also fails this check and throws.
        if (event !is SonarEvent) {
            throw IllegalArgumentException("incompatible object posted")
        }

        super.postEvent(event)
    }

    companion object {
        /**
         * Same name as the one passed to the dispatcher constructor.
         */
        const val EVENT_BUS_NAME = "SonarEventBus"
    }
}
