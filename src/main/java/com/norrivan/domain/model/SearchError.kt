/*
 * A search failure that is itself a Throwable carrying only its message, so it can be thrown.
 */
package com.norrivan.domain.model

data class SearchError(
    override val message: String
) : Throwable()
