/*
 * Removes items from My List through the suspending use case, turning the queue params into its
 * params and running on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.Result
import com.norrivan.domain.useCase.RemoveFromMyList
import com.norrivan.domain.useCase.RemoveFromMyListParams
import io.reactivex.Observable

/**
 * The Rx form of the RemoveFromMyList use case (the queue is now My List); the Result says whether
 * the backend took it.
 */
class RemoveFromQueue(
    private val removeFromMyList: RemoveFromMyList,
    schedulerProvider: SchedulerProvider
) : UseCase<Result<Unit>, RemoveFromQueueParams>(schedulerProvider.executionScheduler), RemoveFromQueueInteractor {

    /**
     * Uses resultObservable, not dataObservable, so a failure arrives as a Result.Error value
     * rather than ending the stream. The id list is handed over as it is, so two queue ids become
     * two My List ids.
     */
    override fun observable(params: RemoveFromQueueParams): Observable<Result<Unit>> =
        resultObservable { removeFromMyList(RemoveFromMyListParams(params.queueItemsId)) }
}
