/*
 * Serves pages of items to a positional list through a caller-supplied Rx request. loadInitial
 * fetches the first block, looks up the total in getCollection by the returned collectionTerm,
 * clears the loader flag and reports that total. loadRange then asks for later blocks by page
 * index until the start position reaches the total. totalCount is set only in loadInitial, so
 * loadRange relies on that having succeeded first.
 */
package com.norrivan.presentation.core

import androidx.paging.PositionalDataSource

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.HasTotalCount
import com.norrivan.presentationcommon.core.ErrorHandler

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class CollectionDataSource<T : Any, E : HasTotalCount>(
    private val getCollection: E,
    private val loaderSubject: BehaviorSubject<Boolean>,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler,
    private val onLoadInitialSuccess: () -> Unit = {},
    private val request: (page: Int, pageSize: Int) -> Observable<CollectionFactoryTuple<T>>,
    private val onAllItemsFetched: () -> Unit = {}
) : PositionalDataSource<T>() {

    // Stays 0 until loadInitial succeeds, so until then every loadRange returns an empty list at
    // once.
    private var totalCount: Int = 0
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<T>) {
        // With totalCount 40, a start of 40 lands here, reports an empty page and fires
        // onAllItemsFetched.
        if (params.startPosition >= totalCount) {
            onAllItemsFetched()
            return callback.onResult(emptyList())
        }
        subscriptions.add(
            request(params.startPosition/params.loadSize, params.loadSize)
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    { tuple ->
                        callback.onResult(tuple.items)
                    },
                    { error -> errorHandler.onError(error) }
                )
        )
    }

    override fun loadInitial(
        params: LoadInitialParams,
        callback: LoadInitialCallback<T>
    ) {
        subscriptions.add(
            request(params.requestedStartPosition, params.requestedLoadSize).subscribe(
                { tuple ->
                    totalCount = getCollection.totalCount[tuple.collectionTerm] ?: 0
                    loaderSubject.onNext(false)
                    callback.onResult(tuple.items, params.requestedStartPosition, totalCount)
                    onLoadInitialSuccess()
                },
                { error -> errorHandler.onError(error) }
            )
        )
    }
}
