/*
 * ApiError subtype for network failures; messages and errors default to empty lists.
 */
package com.norrivan.domain.model

class NetworkError(
    override val messages: List<String> = emptyList(),
    override val errors: List<Error> = emptyList()
) : ApiError(messages, errors)
