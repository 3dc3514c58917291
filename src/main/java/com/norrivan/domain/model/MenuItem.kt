package com.norrivan.domain.model

/**
 * Every field is a required string with no default.
 */
data class MenuItem (
    val title: String,
    val image: String,
    val name: String,
)
