/*
 * Calls the search repository directly rather than a use case. observable fetches movies for the
 * given search params and wraps successful data in a MoviesCollection, while an error result
 * passes through mapToDomainEntity unchanged.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.MoviesCollection
import com.norrivan.domain.repository.SearchRepository
import io.reactivex.Observable

/**
 * The Rx form of the search repository's movies page (no term; type and genre narrow it).
 */
class GetMovies(
    private val searchRepository: SearchRepository,
    schedulerProvider: SchedulerProvider
) : UseCase<MoviesCollection, SearchRepository.SearchParams>(schedulerProvider.executionScheduler), GetMoviesInteractor {

    override fun observable(params: SearchRepository.SearchParams): Observable<MoviesCollection> =
        dataObservable { searchRepository.getMovies(params).mapToDomainEntity { MoviesCollection(it) } }
}
