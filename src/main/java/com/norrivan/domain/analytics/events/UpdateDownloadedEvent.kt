/*
 * In-app update event for the downloaded step, carrying the update's version and priority.
 */
package com.norrivan.domain.analytics.events

data class UpdateDownloadedEvent(
    override val version: Int,
    override val priority: Int
): InAppUpdateEvent() {
    override val step = InAppUpdateStep.DOWNLOADED

}
