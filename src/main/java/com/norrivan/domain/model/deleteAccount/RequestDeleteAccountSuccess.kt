/*
 * Successful delete request with a nullable title and disclaimer, and one nullable plain-text call
 * to action rather than a DeleteAccountAction.
 */
package com.norrivan.domain.model.deleteAccount

data class RequestDeleteAccountSuccess(
    val title: String?,
    val disclaimer: String?,
    val primaryActionCTA: String?,
): RequestDeleteAccountResponse
