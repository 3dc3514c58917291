/*
 * Text for an account deletion step: optional title, required disclaimer, optional primary action
 * and a list of secondary actions.
 */
package com.norrivan.domain.model.deleteAccount

data class AccountDeletionCopy(
    val title: String?,
    val disclaimer: String,
    val primaryAction: DeleteAccountAction?,
    val secondaryActions: List<DeleteAccountAction>
)
