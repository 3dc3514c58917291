/*
 * Exposes the view model's getMoviePlayhead call as a suspending, no-argument function typed as
 * returning Any?.
 */
package com.norrivan.presentation.details.movie

class PlayheadRef(
    private val viewModel: MovieDetailsViewModel,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = viewModel.getMoviePlayhead()
}
