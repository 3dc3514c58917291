package com.norrivan.data.entity

/**
 * Companion (smart handoff) token: returned by POST belsario/token and sent back in a session
 * request to sign the TV in.
 */
data class BelsarioTokenEntity(val token: String)
