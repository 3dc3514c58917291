/*
 * Pairs an action type with its call-to-action text.
 */
package com.norrivan.domain.model.deleteAccount

data class DeleteAccountAction(
    val type: DeleteAccountActionType,
    val ctaMessage: String
)
