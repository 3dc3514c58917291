/*
 * Stores a user's TV provider and zipcode, both defaulting to empty strings.
 */
package com.norrivan.domain.model

data class UserProfile(
    val tvProvider: String = "",
    val zipcode: String = ""
)
