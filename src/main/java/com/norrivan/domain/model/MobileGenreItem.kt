/*
 * Pairs a genre name with a collection short name; neither has a default.
 */
package com.norrivan.domain.model

data class MobileGenreItem(
    val name: String,
    val collectionShortName: String
)
