/*
 * PreviewDeleteAccountResponse case that holds a deletion copy and a confirmation message, either
 * of which may be null.
 */
package com.norrivan.domain.model.deleteAccount

data class ContinueAccountDeletionResponse(
    val accountDeletionCopy: AccountDeletionCopy?,
    val confirmationMessage: ConfirmationMessage?
): PreviewDeleteAccountResponse
