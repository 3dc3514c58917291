/*
 * ApiError subtype whose messages default to an empty list when none are passed.
 */
package com.norrivan.domain.model

class HeartbeatExpiredError(
    override val messages: List<String> = listOf()
)
    : ApiError(messages)
