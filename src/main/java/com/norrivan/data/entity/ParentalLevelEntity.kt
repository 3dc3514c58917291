/*
 * Pairs an integer id with a nullable name that defaults to an empty string.
 */
package com.norrivan.data.entity

data class ParentalLevelEntity(
    val id: Int,
    val name: String? = ""
)
