package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.QueueItem
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.AddToMyList

import io.reactivex.Observable

/**
 * The Rx form of the AddToMyList use case (the queue is now My List). My List answers no item of its
 * own, so the queue item emitted carries the title's id.
 */
class AddToQueue(
    private val addToMyList: AddToMyList,
    schedulerProvider: SchedulerProvider
) : UseCase<QueueItem, AddToQueueParams>(schedulerProvider.executionScheduler),
    AddToQueueInteractor {

    override fun observable(params: AddToQueueParams): Observable<QueueItem> =
        dataObservable { addToMyList(AddMyListParams(params.id, params.type)) }
            .map { QueueItem(0, params.id.toIntOrNull() ?: 0) }
}
