/*
 * Fetches one page of movies through the movies interactor. Results are limited to the movies
 * content type and, unless the genre is "all-movies", to that genre.
 */
package com.norrivan.presentation.movies

import com.norrivan.domain.interactor.GetMoviesInteractor
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MoviesPagingSource(
    private val genre: String
) : BasePagingSource<MovieCollectionItem>(), KoinComponent {

    /**
     * Resolved from Koin lazily on first use, so the interactor must be registered before the
     * first page loads.
     */
    private val getMovies: GetMoviesInteractor by inject()

    override suspend fun request(page: Int, pageSize: Int): List<MovieCollectionItem> {
        // "all-movies" means no genre filter
        val genreValue = if (genre != "all-movies") genre else null
        // For example, page 2 of "all-movies" with pageSize 24 sends page 2, per 24 and no genre,
        // and only the result's items are returned.
        return getMovies.executeCoroutine(
            params = SearchRepository.SearchParams(
                page = page,
                per = pageSize,
                supportedTypes = listOf(MoviesContract.MOVIES),
                genre = genreValue
            )
        ).items
    }
}
