/*
 * Holds rating display text and content descriptors, defaulting to an empty string and an empty
 * list.
 */
package com.norrivan.domain.model

data class InPlaybackRatingV3(
    val ratingDisplayText: String = "",
    val contentDescriptors: List<String> = listOf()
)
