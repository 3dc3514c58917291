/*
 * Marks that an in-app update prompt was shown for version and priority.
 */
package com.norrivan.domain.analytics.events

data class UpdatePromptShownEvent(
    override val version: Int,
    override val priority: Int
) : InAppUpdateEvent() {
    override val step = InAppUpdateStep.PROMPT_SHOWN
}
