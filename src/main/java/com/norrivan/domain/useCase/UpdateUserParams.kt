/*
 * Fields for a user update; every field is nullable and defaults to null.
 */
package com.norrivan.domain.useCase

data class UpdateUserParams(
    val email: String? = null,
    val parentalLevel: Int? = null,
    val zipcode: String? = null,
    val firstName: String? = null,
    val lastName: String? = null
)
