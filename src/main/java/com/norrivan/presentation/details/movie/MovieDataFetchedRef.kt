/*
 * Wraps MovieDetailsViewModel.onMovieDataFetched as a no-argument callback with no return value.
 */
package com.norrivan.presentation.details.movie

class MovieDataFetchedRef(
    private val viewModel: MovieDetailsViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.onMovieDataFetched()
}
