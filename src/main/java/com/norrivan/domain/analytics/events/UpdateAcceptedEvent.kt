/*
 * Marks an in-app update of given version and priority as accepted.
 */
package com.norrivan.domain.analytics.events

data class UpdateAcceptedEvent(
    override val version: Int,
    override val priority: Int
) : InAppUpdateEvent() {
    override val step = InAppUpdateStep.ACCEPTED
}
