/*
 * ApiError subclass that overrides messages and errors, passing both upward.
 */
package com.norrivan.domain.model

class UnauthorizedError(
    override val messages: List<String>,
    override val errors: List<Error>
) : ApiError(messages,errors)
