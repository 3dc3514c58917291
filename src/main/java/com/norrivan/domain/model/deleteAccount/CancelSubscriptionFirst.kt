/*
 * One PreviewDeleteAccountResponse case that carries the same four fields as AccountDeletionCopy,
 * but as its own type.
 */
package com.norrivan.domain.model.deleteAccount

data class CancelSubscriptionFirst(
    val title: String?,
    val disclaimer: String,
    val primaryAction: DeleteAccountAction?,
    val secondaryActions: List<DeleteAccountAction>
) : PreviewDeleteAccountResponse
