/*
 * Models a media action as a call-to-action label and a type, in two variants: basic list actions,
 * and play-flow actions that also carry a context and an id.
 */
package com.norrivan.domain.playFlowActions

sealed class MediaActionInterface(
    open val cta: String,
    open val type: ActionType,
    open val notice: String? = null,
) {

    /**
     * Never overrides notice, so notice on this variant is always null.
     */
    data class MediaBasicAction(
        override val cta: String,
        override val type: MediaBasicActionType,
    ) : MediaActionInterface(cta, type)

    data class MediaPlayFlowAction(
        override val cta: String,
        override val type: MediaPlayFlowActionType,
        override val notice: String? = null,
        val continuationContext: String,
        val id: String,
    ) : MediaActionInterface(cta, type)
}
