/*
 * Pairs an image URL with a flag saying whether it is available.
 */
package com.norrivan.domain.model

data class DescriptiveAudioData (
    val imageUrl: String,
    val isAvailable: Boolean
)
