package com.norrivan.domain.analytics.events

import com.norrivan.domain.analytics.Event
import com.norrivan.domain.analytics.EventName
import com.norrivan.domain.analytics.EventScreen
import com.norrivan.domain.analytics.events.SelectionType

/**
 * Represents a user's selection of content.
 *
 * Use [Builder] for configurable instance creation.
 *
 * @property selectionPosition Position of the entry within the rail.
 * @property selectionType The selection type.
 * @property selectionName The rail or button name.
 * @property screen The screen where the event originated.
 * @property resourceId ID of content origin.
 * @property trailerStarted Has trailer started playing?
 * @property trailerEnded Has trailer finished?
 * @property displayType The rail content type display name.
 */
class SelectContentEvent private constructor(
    val selectionPosition: Int?,
    val selectionType: SelectionType,
    val selectionName: String?,
    val screen: EventScreen,
    val resourceId: String?,
    val trailerStarted: Boolean?,
    val trailerEnded: Boolean?,
    val displayType: String?,
    override val name: EventName
) : Event {

    /**
     * Builds instances of [SelectContentEvent].
     */
    class Builder {
        /**
         * Optional fields stay null unless their setter is called, and build passes null through
         * unchanged.
         */
        private var selectionPosition: Int? = null
        private var selectionType: SelectionType? = null
        private var selectionName: String? = null
        private var screen: EventScreen? = null
        private var resourceId: String? = null
        private var trailerStarted: Boolean? = null
        private var trailerEnded: Boolean? = null
        private var displayType: String? = null
        /**
         * Only field with a default, so eventName() is needed just to override SELECT_CONTENT.
         */
        private var name: EventName = EventName.SELECT_CONTENT

        fun selectionPosition(selectionPosition: Int): Builder {
            this.selectionPosition = selectionPosition
            return this
        }

        fun selectionType(selectionType: SelectionType): Builder {
            this.selectionType = selectionType
            return this
        }

        fun selectionName(selectionName: String): Builder {
            this.selectionName = selectionName
            return this
        }

        fun screen(screen: EventScreen): Builder {
            this.screen = screen
            return this
        }

        fun resourceId(resourceId: String): Builder {
            this.resourceId = resourceId
            return this
        }

        /**
         * Unlike the earlier setters, this one and the next two accept null, so a value already
         * set can be cleared.
         */
        fun trailerStarted(trailerStarted: Boolean?): Builder {
            this.trailerStarted = trailerStarted
            return this
        }

        fun trailerEnded(trailerEnded: Boolean?): Builder {
            this.trailerEnded = trailerEnded
            return this
        }

        fun displayType(displayType: String?): Builder {
            this.displayType = displayType
            return this
        }

        fun eventName(name: EventName): Builder {
            this.name = name
            return this
        }

        /**
         * Builds the instance.
         */
        fun build(): SelectContentEvent {
            // Throws IllegalStateException with this message when selectionType() was never
            // called; it has no default.
            val selectionType = checkNotNull(selectionType) {"Selection type required." }
            // Screen is equally required; build fails here if screen() was never called.
            val screen = checkNotNull(screen) {"Screen required." }
            // Reads the builder's current state, so one builder can build several events with
            // changes between calls.
            return SelectContentEvent(
                selectionPosition,
                selectionType,
                selectionName,
                screen,
                resourceId,
                trailerStarted,
                trailerEnded,
                displayType,
                name
            )
        }
    }
}
