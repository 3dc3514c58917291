/*
 * Action made of an emoji, text, description and continuation context, all non-null strings.
 */
package com.norrivan.data.entity

data class PopcornActionEntity(
    val emoji: String,
    val text: String,
    val description: String,
    val continuationContext: String
)
