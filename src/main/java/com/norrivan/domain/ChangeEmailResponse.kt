package com.norrivan.domain

/**
 * The message to show after an email change was requested.
 */
data class ChangeEmailResponse(val message: String)
