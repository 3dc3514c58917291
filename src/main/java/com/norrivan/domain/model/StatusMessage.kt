/*
 * Carries a status message text together with its provider name.
 */
package com.norrivan.domain.model

data class StatusMessage(
    val message: String,
    val provider: String
)
