package com.norrivan.data.entity

/**
 * Whether audio description is available for a content item, with its logo.
 */
data class DescriptiveAudioEntity(
    val logo: String,
    val available: Boolean
)
