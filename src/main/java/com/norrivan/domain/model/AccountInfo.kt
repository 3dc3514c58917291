/*
 * Wraps the list of required actions attached to an account.
 */
package com.norrivan.domain.model

data class AccountInfo(
    val requiredActions: List<RequiredAction>
)
