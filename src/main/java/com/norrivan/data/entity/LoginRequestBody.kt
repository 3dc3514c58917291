package com.norrivan.data.entity

/**
 * Body of POST login: the credentials under "user" and the Play Integrity token as "account".
 */
data class LoginRequestBody(
    val user: LoginPayloadParams,
    val account: String
)
