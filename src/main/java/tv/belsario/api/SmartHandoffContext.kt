package tv.belsario.api

/**
 * Contextual information for a smart handoff.
 */
data class SmartHandoffContext(
    val campaignId: String? = null
)
