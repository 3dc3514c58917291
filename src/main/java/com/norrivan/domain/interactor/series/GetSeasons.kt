/*
 * Builds the season list for a String parameter from SeasonsRepository and exposes it as an RxJava
 * stream. Repository items are converted to Season before unwrapping. UseCase receives the
 * execution scheduler and session interactor.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.interactor.resultObservable
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.series.toSeason
import com.norrivan.domain.model.Result
import com.norrivan.domain.model.series.Season
import com.norrivan.domain.repository.series.SeasonsRepository

import io.reactivex.Observable

class GetSeasons(
        private val seasonsRepository: SeasonsRepository,
        getSessionInteractor: GetSessionInteractor,
        schedulerProvider: SchedulerProvider)
    : UseCase<List<Season>, String>(schedulerProvider.executionScheduler, getSessionInteractor), GetSeasonsInteractor {
    override fun observable(params: String): Observable<List<Season>> {
        // The lambda given to mapToDomainEntity maps every repository list item through toSeason,
        // so the Result reaching switchMap already carries domain seasons.
        return resultObservable { seasonsRepository.get(params).mapToDomainEntity { seasons -> seasons.map { it.toSeason() } } }
                .switchMap {
                    // switchMap drops any earlier inner stream when a new Result arrives. An Error
                    // becomes onError, and a Success becomes a single emission.
                    when (it) {
                        is Result.Error ->
                            Observable.error(it.error)
                        is Result.Success ->
                            Observable.just(it.data)
                    }
                }
    }
}
