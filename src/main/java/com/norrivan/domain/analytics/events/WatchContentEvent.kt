/*
 * Describes content being watched. The constructor is private, so events come only from Builder,
 * whose setters return the builder for chaining.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName

class WatchContentEvent private constructor(
    val resourceId: String? = null,
    val castViewing: Boolean? = false,
    val stream4K: Boolean? = false,
    val heartbeatToken: String? = null,
) : Event {
    override val name = EventName.WATCH_CONTENT

    class Builder {
        var resourceId: String? = null
        /**
         * Both flags start as false rather than null; they become null only if a caller passes
         * null explicitly.
         */
        private var castViewing: Boolean? = false
        private var stream4K: Boolean? = false
        private var heartbeatToken: String? = null

        fun resourceId(resourceId: String?) = apply { this.resourceId = resourceId }
        fun castViewing(castViewing: Boolean?) = apply { this.castViewing = castViewing }
        fun stream4K(stream4K: Boolean?) = apply { this.stream4K = stream4K }
        fun heartbeatToken(heartbeatToken: String?) = apply { this.heartbeatToken = heartbeatToken }

        /**
         * Each call makes a new event from the builder's current values, so one builder can
         * produce several events.
         */
        fun build() = WatchContentEvent(resourceId, castViewing, stream4K, heartbeatToken)
    }
}
