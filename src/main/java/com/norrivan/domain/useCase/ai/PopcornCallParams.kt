/*
 * Holds the two text inputs that the popcorn use case forwards unchanged.
 */
package com.norrivan.domain.useCase.ai

data class PopcornCallParams (
    val context: String,
    val continuationContext: String
)
