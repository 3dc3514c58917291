/*
 * ApiError subtype with only messages and errors, leaving the HTTP request fields at their
 * defaults.
 */
package com.norrivan.domain.model

class AccountMismatchError(
    override val messages: List<String>,
    override val errors: List<Error>
) : ApiError(messages, errors)
