/*
 * Exposes the coroutine GetHomeCollections use case as an Observable of home collections, running
 * on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.useCase.GetHomeCollections as GetHomeCollectionsUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetHomeCollections use case.
 */
class GetHomeCollections(
    private val useCase: GetHomeCollectionsUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<List<HomeCollection>, HomeCollectionsParams>(schedulerProvider.executionScheduler), GetHomeCollectionsInteractor {

    override fun observable(params: HomeCollectionsParams): Observable<List<HomeCollection>> =
        dataObservable {
            // The use case's params class has the same name as this package's
            // HomeCollectionsParams, so it is written out in full. page, pageSize and templates
            // pass through unchanged.
            useCase(com.norrivan.domain.useCase.HomeCollectionsParams(params.page, params.pageSize, params.templates))
        }
}
