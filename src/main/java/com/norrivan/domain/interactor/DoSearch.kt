/*
 * Exposes the coroutine DoSearch use case to Rx callers. observable hands the search params to it
 * unchanged inside dataObservable, and the base class runs the work on the execution scheduler
 * from SchedulerProvider.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.Collection
import com.norrivan.domain.repository.SearchRepository
import io.reactivex.Observable
import com.norrivan.domain.useCase.DoSearch as DoSearchUseCase

/**
 * The Rx form of the DoSearch use case.
 */
class DoSearch(
    private val useCase: DoSearchUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<Collection, SearchRepository.SearchParams>(schedulerProvider.executionScheduler), DoSearchInteractor {

    override fun observable(params: SearchRepository.SearchParams): Observable<Collection> =
        dataObservable { useCase(params) }
}
