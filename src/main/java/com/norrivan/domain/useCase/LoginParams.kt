package com.norrivan.domain.useCase

/**
 * Email and password of a sign-in.
 */
data class LoginParams(
    val email: String,
    val password: String
)
