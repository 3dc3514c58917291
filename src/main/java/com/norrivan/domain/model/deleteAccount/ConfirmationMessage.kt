/*
 * Same shape as AccountDeletionCopy, except the secondary action list itself may be null rather
 * than only empty.
 */
package com.norrivan.domain.model.deleteAccount

data class ConfirmationMessage(
    val title: String?,
    val disclaimer: String,
    val primaryAction: DeleteAccountAction?,
    val secondaryAction: List<DeleteAccountAction>?
)
