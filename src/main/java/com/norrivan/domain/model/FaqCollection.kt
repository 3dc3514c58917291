/*
 * Names one FAQ collection by its short name and its display title.
 */
package com.norrivan.domain.model

data class FaqCollection(
    val shortName: String,
    val title: String
)
