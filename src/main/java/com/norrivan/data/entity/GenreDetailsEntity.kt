/*
 * Carries a genre's details, which here consist of a nullable name.
 */
package com.norrivan.data.entity

data class GenreDetailsEntity(
    val name: String?
)
