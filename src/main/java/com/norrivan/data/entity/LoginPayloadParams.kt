package com.norrivan.data.entity

/**
 * Email and password of a sign-in request.
 */
data class LoginPayloadParams(
    val email: String,
    val password: String
)
