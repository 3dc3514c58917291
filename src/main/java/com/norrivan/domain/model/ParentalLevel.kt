/*
 * Identifies one parental level by its integer id and its name.
 */
package com.norrivan.domain.model

data class ParentalLevel(
    val id: Int,
    val name: String
)
