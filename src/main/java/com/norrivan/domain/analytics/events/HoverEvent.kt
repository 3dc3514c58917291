/*
 * Describes an analytics hover event whose constructor is private, so the Builder is the only way
 * to create one. Builder setters fill nullable fields and return the builder for chaining. build
 * then checks the required values and passes them on, while resourceId and hoverTarget may stay
 * null. The event name always defaults to HOVER.
 */
package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen

/**
 * Instances are created through [Builder].
 */
class HoverEvent private constructor(
    val screen: EventScreen,
    val hoverType: HoverType,
    val hoverPosition: Int,
    val hoverName: String,
    val resourceId: String? = null,
    val hoverTarget: HoverTarget? = null,
    val hoverDurationMs: Long,
    override val name: EventName = EventName.HOVER
) : Event {

    enum class HoverType(val value: String) {
        COLLECTION(value = "collection"),
        NAVIGATION(value = "navigation")
    }

    enum class HoverTarget(val value: String) {
        SEE_MORE(value = "see_more"),
        GENRE(value = "genre")
    }


    /**
     * Every field starts null so build can tell an unset required value from a set one.
     */
    class Builder {
        private var screen: EventScreen? = null
        private var hoverType: HoverType? = null
        private var hoverPosition: Int? = null
        private var hoverName: String? = null
        private var resourceId: String? = null
        private var hoverTarget: HoverTarget? = null
        private var hoverDurationMs: Long? = null

        fun screen(screen: EventScreen) = apply { this.screen = screen }

        fun hoverType(hoverType: HoverType) = apply { this.hoverType = hoverType }

        fun hoverPosition(hoverPosition: Int) = apply { this.hoverPosition = hoverPosition }

        fun hoverName(hoverName: String) = apply { this.hoverName = hoverName }

        /**
         * Accepts null, so a caller can clear a previously set resource id.
         */
        fun resourceId(resourceId: String?) = apply { this.resourceId = resourceId }

        fun hoverTarget(hoverTarget: HoverTarget?) = apply { this.hoverTarget = hoverTarget }

        fun hoverDurationMs(hoverDurationMs: Long) = apply { this.hoverDurationMs = hoverDurationMs }

        /**
         * checkNotNull throws IllegalStateException with the given message for the first unset
         * field, checked in the order screen, hover type, position, name, duration.
         */
        fun build(): HoverEvent {
            return HoverEvent(
                screen = checkNotNull(screen) { "Screen required." },
                hoverType = checkNotNull(hoverType) { "Hover type required." },
                hoverPosition = checkNotNull(hoverPosition) { "Hover position required." },
                hoverName = checkNotNull(hoverName) { "Hover name required." },
                resourceId = resourceId,
                hoverTarget = hoverTarget,
                hoverDurationMs = checkNotNull(hoverDurationMs) { "Hover duration required." },
            )
        }
    }
}
