/*
 * Failed delete request, whose reason text is optional and may be null.
 */
package com.norrivan.domain.model.deleteAccount

data class RequestDeleteAccountFailure(
    val reason: String?
): RequestDeleteAccountResponse
