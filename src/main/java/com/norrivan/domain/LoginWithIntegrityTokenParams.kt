/*
 * Holds the credentials and the integrity token that the login use case forwards.
 */
package com.norrivan.domain

data class LoginWithIntegrityTokenParams(
    val email: String,
    val password: String,
    val integrityToken: String,
)
