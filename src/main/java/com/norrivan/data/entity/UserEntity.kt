/*
 * Holds a user's id, parental level reference and optional profile strings that default to empty.
 */
package com.norrivan.data.entity

data class UserEntity(
    val userId: Long,
    val parentalLevelRef: ParentalLevelRefEntity,
    val username: String? = "",
    val email: String? = "",
    val firstName: String? = "",
    val lastName: String? = "",
    val zipcode: String? = ""
)
