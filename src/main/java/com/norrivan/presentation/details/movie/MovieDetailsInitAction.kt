/*
 * Suspending action that starts download-status collection for the movie id found in the view
 * model's UI state when invoked.
 */
package com.norrivan.presentation.details.movie

class MovieDetailsInitAction(
    private val viewModel: MovieDetailsViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        viewModel.collectDownloadStatus(viewModel.uiState.value.movie.movieId)
    }
}
