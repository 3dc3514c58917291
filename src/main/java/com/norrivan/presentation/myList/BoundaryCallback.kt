/*
 * Requests pages for a paged list when it is empty or its last item is reached, and hands each
 * page to onItemsFetched. The loader subject goes true before each request and false when it ends,
 * on success or failure. Page index and total count persist across calls until reset.
 */
package com.norrivan.presentation.myList

import androidx.paging.PagedList
import com.norrivan.domain.interactor.HasTotalCount
import com.norrivan.presentation.core.CollectionFactoryTuple
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.entities.MyListCollectionItemEntity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class BoundaryCallback<T, E: HasTotalCount>(
    private val getCollection: E,
    private val pageSize: Int,
    private val request: (Int, Int) -> Observable<CollectionFactoryTuple<T>>,
    val onAllItemsFetched: () -> Unit = {},
    val onItemsFetched: (list: List<T>) -> Unit,
    private val subscriptions: CompositeDisposable,
    private val loaderSubject: BehaviorSubject<Boolean>,
    private val errorHandler: ErrorHandler
    ) : PagedList.BoundaryCallback<MyListCollectionItemEntity>() {
    private var currentPage = 0
    private var totalCount = 0

    fun reset() {
        currentPage = 0
        totalCount = 0
    }

    override fun onZeroItemsLoaded() {
        super.onZeroItemsLoaded()
        load()
    }

    override fun onItemAtEndLoaded(itemAtEnd: MyListCollectionItemEntity) {
        super.onItemAtEndLoaded(itemAtEnd)
        // Every page up to the known total has already been requested
        if (currentPage * pageSize >= totalCount) return
        load()
    }

    private fun load() {
        loaderSubject.onNext(true)
        subscriptions.add(
            request(currentPage++, pageSize)
                .subscribe(
                    {
                        // The total is looked up by the response's collection term. A missing
                        // entry gives 0, which stops further end-of-list loads.
                        totalCount = getCollection.totalCount[it.collectionTerm] ?: 0
                        loaderSubject.onNext(false)
                        onItemsFetched(it.items)
                        checkIfAllItemWhereFetched()
                    },
                    {
                        // Undoes the post-increment so the failed page is requested again on the
                        // next boundary event.
                        currentPage--
                        loaderSubject.onNext(false)
                        errorHandler.onError(it)
                    }
                )
        )
    }

    private fun checkIfAllItemWhereFetched(){
        // With pageSize 20 and totalCount 45, this fires after page index 2 returns, since
        // currentPage is 3 and 60 >= 45.
        if (currentPage * pageSize >= totalCount) onAllItemsFetched()
    }
}
