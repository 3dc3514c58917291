/*
 * An ApiError for conflicts that passes its message list on to ApiError.
 */
package com.norrivan.domain.model

class ConflictError(override val messages: List<String>) : ApiError(messages)
