/*
 * Marks an in-app update of given version and priority as installed.
 */
package com.norrivan.domain.analytics.events

data class UpdateInstalledEvent(
    override val version: Int,
    override val priority: Int
) : InAppUpdateEvent() {
    override val step = InAppUpdateStep.INSTALLED
}
