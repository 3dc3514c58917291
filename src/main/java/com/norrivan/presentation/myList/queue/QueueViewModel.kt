/*
 * Supplies the queue list to the shared list screen logic by adapting two interactors: paged loads
 * go through getQueue and deletions go through removeFromQueue. The parent ListViewModel gets
 * getQueue with the other collaborators and calls back into request and deleteFromList.
 */
package com.norrivan.presentation.myList.queue

import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetQueueInteractor
import com.norrivan.domain.interactor.GetQueueParams
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.RemoveFromQueueInteractor
import com.norrivan.domain.interactor.RemoveFromQueueParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentation.core.CollectionFactoryTuple
import com.norrivan.presentation.core.EpixDb
import com.norrivan.presentation.myList.ListViewModel
import com.norrivan.presentation.myList.MyListContract
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.Observable

class QueueViewModel(
        private val getQueue: GetQueueInteractor,
        private val removeFromQueue: RemoveFromQueueInteractor,
        getSession: GetSessionInteractor,
        playFlow: PlayFlowInteractor,
        trackEvent: TrackEvent,
        database: EpixDb,
        schedulerProvider: SchedulerProvider,
        private val errorHandler: ErrorHandler
) : ListViewModel(getQueue, playFlow, getSession, database, trackEvent, schedulerProvider, errorHandler), QueueContract.ViewModel, MyListContract.ClickHandler {
    override fun selectionName() = "Queue"

    /**
     * Adds one to the caller's page index, so page 2 with pageSize 10 requests page 3 with perPage
     * 10. Results are tagged with the "queue" key, and errors go to errorHandler while still
     * propagating.
     */
    override fun request(page: Int, pageSize: Int): Observable<CollectionFactoryTuple<MyListCollectionItem>> {
        return getQueue.execute(GetQueueParams(
                page = page + 1,
                perPage = pageSize
        ))
                .map {
                    CollectionFactoryTuple(it, "queue")
                }
                .doOnError { errorHandler.onError(it) }
    }

    /**
     * A Result.Error turns into an Observable error with its throwable, and a Result.Success turns
     * into one Unit. A failed removal therefore reaches subscribers through onError.
     */
    override fun deleteFromList(ids: List<String>): Observable<Unit> =
            removeFromQueue.execute(RemoveFromQueueParams(ids)).switchMap {
                when (it) {
                    is Result.Error -> Observable.error(it.error)
                    is Result.Success -> Observable.just(Unit)
                }
            }
}
