/*
 * Loads one page of top searches from SearchRepository as an RxJava stream. The UseCase base class
 * receives the execution scheduler and the session interactor. The repository call goes through
 * resultObservable, and each Result it emits is unpacked so subscribers see either a plain list or
 * an error.
 */
package com.norrivan.domain.interactor.search

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.interactor.resultObservable
import com.norrivan.domain.model.Result
import com.norrivan.domain.model.search.TopSearchesItem
import com.norrivan.domain.repository.SearchRepository
import io.reactivex.Observable

/**
 * Top searches Use Case.
 *
 * @property searchRepository Implementation of [SearchRepository] behaviors.
 * @property getSession Interactor to retrieve session data.
 * @property schedulerProvider Scheduler provider containing schedulers.
 */
class GetTopSearches(
    private val searchRepository: SearchRepository,
    getSession: GetSessionInteractor,
    schedulerProvider: SchedulerProvider
) : UseCase<List<TopSearchesItem>, TopSearchesCollectionParams>(
    schedulerProvider.executionScheduler, getSession), GetTopSearchesInteractor {
    override fun observable(params: TopSearchesCollectionParams) =
        resultObservable { searchRepository.getTopSearches(params.page, params.pageSize) }.switchMap {
            // A Success becomes a one-item stream of its list. An Error is re-emitted as a stream
            // error, so onError receives its cause rather than a wrapped Result.
            when (it) {
                is Result.Success -> Observable.just(it.data)
                is Result.Error -> Observable.error<List<TopSearchesItem>>(it.error)
            }
        }
}
