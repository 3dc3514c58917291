/*
 * Pairs a Content with a type string that defaults to empty.
 */
package com.norrivan.domain.model

data class Promotion(
    val type: String = "",
    val content: Content
)
