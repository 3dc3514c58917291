package com.norrivan.domain.model

/**
 * A TV provider offered for sign-in: its key and the name shown to the user.
 */
open class LoginMso(
    val name: String,
    val displayName: String
)
