/*
 * Wraps CreateUserParams in a user field; the companion build function only forwards its argument
 * to the constructor.
 */
package com.norrivan.domain.useCase

data class RegisterPayload(
    val user: CreateUserParams,
) {
    companion object {
        fun build(
            createUserParams: CreateUserParams,
        ): RegisterPayload =
            RegisterPayload(
                user = createUserParams,
            )
    }
}
