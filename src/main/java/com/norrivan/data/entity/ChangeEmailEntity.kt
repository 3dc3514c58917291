package com.norrivan.data.entity

/**
 * Answer to an email change request: the message to show (the server mails the link).
 */
data class ChangeEmailEntity(val message: String)
