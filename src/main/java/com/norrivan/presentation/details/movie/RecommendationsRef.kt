/*
 * Exposes the view model's getRecommendations call as a suspending, no-argument function typed as
 * returning Any?.
 */
package com.norrivan.presentation.details.movie

class RecommendationsRef(
    private val viewModel: MovieDetailsViewModel,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = viewModel.getRecommendations()
}
