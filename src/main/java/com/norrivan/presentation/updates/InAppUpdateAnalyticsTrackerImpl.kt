/*
 * Reports in-app update analytics by wrapping each call's version and priority in the matching
 * domain event and passing it to TrackEvent.enqueue. Each of the four methods builds exactly one
 * event and does no other work.
 */
package com.norrivan.presentation.updates

import com.norrivan.domain.analytics.events.UpdateAcceptedEvent
import com.norrivan.domain.analytics.events.UpdateDismissedEvent
import com.norrivan.domain.analytics.events.UpdateInstalledEvent
import com.norrivan.domain.analytics.events.UpdatePromptShownEvent
import com.norrivan.presentationcommon.analytics.TrackEvent

/**
 * This class is internal, so code outside the module reaches it only through
 * InAppUpdateAnalyticsTracker, which is how the Koin module binds it.
 */
internal class InAppUpdateAnalyticsTrackerImpl(
    private val trackEvent: TrackEvent,
) : InAppUpdateAnalyticsTracker {
    override fun trackUpdatePromptShown(version: Int, priority: Int) {
        trackEvent.enqueue(UpdatePromptShownEvent(version, priority))
    }

    override fun trackUpdateAccepted(version: Int, priority: Int) {
        trackEvent.enqueue(UpdateAcceptedEvent(version, priority))
    }

    override fun trackUpdateDismissed(version: Int, priority: Int) {
        trackEvent.enqueue(UpdateDismissedEvent(version, priority))
    }

    override fun trackUpdateInstalled(version: Int, priority: Int) {
        trackEvent.enqueue(UpdateInstalledEvent(version, priority))
    }
}
