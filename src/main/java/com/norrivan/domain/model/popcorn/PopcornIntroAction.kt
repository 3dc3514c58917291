/*
 * Immutable value pairing a text and an emoji with a continuation context string.
 */
package com.norrivan.domain.model.popcorn

data class PopcornIntroAction(
    val text: String,
    val emoji: String,
    val continuationContext: String
)
