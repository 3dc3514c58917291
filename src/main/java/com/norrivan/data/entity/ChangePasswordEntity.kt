package com.norrivan.data.entity

/**
 * Answer to a password change request: the message to show (the server mails the link).
 */
data class ChangePasswordEntity(val message: String)
