/*
 * Contract pairing a log entry point with a flow that publishes logged events.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.domain.analytics.Event
import kotlinx.coroutines.flow.Flow

interface EventStore {
    fun log(event: Event)
    val event: Flow<Event>
}
