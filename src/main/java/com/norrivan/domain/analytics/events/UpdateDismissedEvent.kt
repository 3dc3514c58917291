/*
 * Marks an in-app update of given version and priority as dismissed.
 */
package com.norrivan.domain.analytics.events

data class UpdateDismissedEvent(
    override val version: Int,
    override val priority: Int
) : InAppUpdateEvent() {
    override val step = InAppUpdateStep.DISMISSED
}
