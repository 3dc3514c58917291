/*
 * Bridges this package's GetCollectionParams to the use case's params class of the same name,
 * which is why the call spells that class out in full.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.Collection
import com.norrivan.domain.useCase.GetCollection
import io.reactivex.Observable

/**
 * The Rx form of the GetCollection use case: the page of the one collection asked for.
 */
class GetCollections(
    private val getCollection: GetCollection,
    schedulerProvider: SchedulerProvider
) : UseCase<List<Collection>, GetCollectionParams>(schedulerProvider.executionScheduler), GetCollectionsInteractor {

    override fun observable(params: GetCollectionParams): Observable<List<Collection>> =
        dataObservable {
            // forceRefresh is not passed on. The map that follows wraps the single collection in a
            // one-element list to fit the List return type.
            getCollection(com.norrivan.domain.useCase.GetCollectionParams(params.identifier, params.page, params.pageSize))
        }.map { listOf(it) }
}
