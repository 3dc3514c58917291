/*
 * Carries a user's id, parental level and nullable profile strings that default to empty.
 */
package com.norrivan.domain.model

data class UserDetails(
    val userId: Long,
    val parentalLevelRef: ParentalLevelRef,
    val username: String? = "",
    val email: String? = "",
    val firstName: String? = "",
    val lastName: String? = "",
    val zipcode: String? = "",
)
