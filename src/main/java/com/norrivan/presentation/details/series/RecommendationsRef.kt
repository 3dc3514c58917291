/*
 * Suspend function object that runs the view model's getRecommendations on each call.
 */
package com.norrivan.presentation.details.series

private class RecommendationsRef(private val receiver: SeriesDetailsViewModel) : suspend () -> Unit {
    override suspend fun invoke() { receiver.getRecommendations() }
}
