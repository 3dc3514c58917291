/*
 * Holds an optional user status and age bounds, each defaulting to null.
 */
package com.norrivan.domain.model

data class AgeAssurance(
    val userStatus: Int? = null,
    val ageLower: Int? = null,
    val ageUpper: Int? = null,
)
