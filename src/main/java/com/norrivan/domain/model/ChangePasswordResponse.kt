package com.norrivan.domain.model

/**
 * The message to show after a password change was requested.
 */
data class ChangePasswordResponse(val message: String)
