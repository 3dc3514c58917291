/*
 * Supplies the history list to the shared list screen logic by adapting two interactors: paged
 * loads go through getHistory and deletions go through removeFromHistory. The parent ListViewModel
 * receives getHistory and the other collaborators and calls back into request and deleteFromList.
 * This class only shapes the parameters and the results.
 */
package com.norrivan.presentation.myList.history

import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.Result
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetHistoryInteractor
import com.norrivan.domain.interactor.GetHistoryParams
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.PlayFlowInteractor
import com.norrivan.domain.interactor.RemoveFromHistoryInteractor
import com.norrivan.domain.interactor.RemoveFromHistoryParams
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentation.core.CollectionFactoryTuple
import com.norrivan.presentation.core.EpixDb
import com.norrivan.presentation.myList.ListViewModel
import com.norrivan.presentation.myList.MyListContract
import com.norrivan.presentationcommon.core.ErrorHandler
import io.reactivex.Observable

class HistoryViewModel(
        private val getHistory: GetHistoryInteractor,
        private val removeFromHistory: RemoveFromHistoryInteractor,
        getSession: GetSessionInteractor,
        playFlow: PlayFlowInteractor,
        trackEvent: TrackEvent,
        database: EpixDb,
        schedulerProvider: SchedulerProvider,
        private val errorHandler: ErrorHandler
) : ListViewModel(getHistory, playFlow, getSession, database, trackEvent, schedulerProvider, errorHandler), HistoryContract.ViewModel, MyListContract.ClickHandler {
    override fun selectionName() = "History"

    /**
     * Converts the caller's page index to the interactor's by adding one, so page 0 with pageSize
     * 20 asks for page 1 with perPage 20. Each loaded result is wrapped with the "history" key,
     * and errors are reported to errorHandler while still propagating downstream.
     */
    override fun request(page: Int, pageSize: Int): Observable<CollectionFactoryTuple<MyListCollectionItem>> {
        return getHistory.execute(GetHistoryParams(
                page = page + 1,
                perPage = pageSize
        ))
                .map {
                    CollectionFactoryTuple(it, "history")
                }
                .doOnError { errorHandler.onError(it) }
    }

    /**
     * Unwraps the Result: a Result.Error becomes an Observable error carrying its throwable, and a
     * Result.Success becomes a single Unit. A failed removal therefore reaches subscribers as an
     * error rather than as a value.
     */
    override fun deleteFromList(ids: List<String>): Observable<Unit> =
        removeFromHistory.execute(RemoveFromHistoryParams(ids)).switchMap {
            when (it) {
                is Result.Error -> Observable.error(it.error)
                is Result.Success -> Observable.just(Unit)
            }
        }
}
