/*
 * One tag option with emoji, text and description, plus its own continuation context.
 */
package com.norrivan.domain.model.popcorn

data class TagAction(
    val emoji: String,
    val text: String,
    val description: String,
    val continuationContext: String,
)
