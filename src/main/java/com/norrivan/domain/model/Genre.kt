/*
 * Describes a genre by title and short name, both empty strings by default.
 */
package com.norrivan.domain.model

data class Genre(
    val title: String = "",
    val shortName: String = ""
)
