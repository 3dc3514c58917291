/*
 * Holds up to three image strings by size, each null unless supplied.
 */
package com.norrivan.domain.model

data class Logos(
    val large: String? = null,
    val medium: String? = null,
    val small: String? = null
)
