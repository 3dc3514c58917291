/*
 * Wraps the list of ParentalLevel items, which may be empty.
 */
package com.norrivan.domain.model

data class ParentalLevelsCollection (
    val items: List<ParentalLevel>
)
