package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.QueueItem
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.QueueRepository

import io.reactivex.Observable

/**
 * Creates a new queue item
 *
 * @see [com.norrivan.domain.repository.QueueRepository.add]
 */
class AddToQueue(
    private val repository: QueueRepository,
    getSessionInteractor: GetSessionInteractor,
    schedulerProvider: SchedulerProvider
) : UseCase<QueueItem, AddToQueueParams>(
    executionScheduler = schedulerProvider.executionScheduler,
    getSessionInteractor = getSessionInteractor
),
    AddToQueueInteractor {
    /**
     * Unwraps the repository Result. Success emits the created QueueItem, and Error ends the
     * stream with its throwable. Subscribers never see a Result.
     */
    override fun observable(params: AddToQueueParams): Observable<QueueItem> {
        return repository
            .add(params)
            .switchMap { result ->
                when (result) {
                    is Result.Success -> Observable.just(result.data)
                    is Result.Error -> Observable.error(result.error)
                }
            }
    }
}
