package com.norrivan.domain.interactor

import com.norrivan.domain.model.MoviesCollection
import com.norrivan.domain.repository.SearchRepository

/**
 * Emits a page of movies.
 */
interface GetMoviesInteractor : UseCaseInteractor<MoviesCollection, SearchRepository.SearchParams>
