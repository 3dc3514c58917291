/*
 * Input for creating a user; every field has an empty or zero default.
 */
package com.norrivan.domain.useCase

data class CreateUserParams(
	val password: String = "",
	val email: String = "",
	val termsOfService: Int = 0,
)
