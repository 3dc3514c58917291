/*
 * Exposes the coroutine GetExtrasDetails use case as an Observable. observable hands it the
 * extra's id string inside dataObservable, and the work runs on the provider's execution
 * scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.ExtrasDetails
import com.norrivan.domain.useCase.GetExtrasDetails as GetExtrasDetailsUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetExtrasDetails use case.
 */
class GetExtrasDetails(
    private val useCase: GetExtrasDetailsUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<ExtrasDetails, String>(schedulerProvider.executionScheduler), GetExtrasDetailsInteractor {

    override fun observable(params: String): Observable<ExtrasDetails> =
        dataObservable { useCase(params) }
}
