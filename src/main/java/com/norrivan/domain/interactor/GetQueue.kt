package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.useCase.GetMyList
import com.norrivan.domain.useCase.GetMyListParams
import io.reactivex.Observable

/**
 * The Rx form of the GetMyList use case (the queue is now My List). Each page also stores the
 * total the backend reports under the queue's collection term, which the paging callbacks read.
 */
class GetQueue(
    private val getMyList: GetMyList,
    schedulerProvider: SchedulerProvider
) : UseCase<List<MyListCollectionItem>, GetQueueParams>(schedulerProvider.executionScheduler), GetQueueInteractor {

    /**
     * This map is shared state that persists across calls and is keyed by collection term. Only
     * the QUEUE key is written here, and each emitted page overwrites it.
     */
    override val totalCount: MutableMap<String, Int> = mutableMapOf()

    /**
     * The total is read from the first item of the page. An empty page stores 0, even if earlier
     * pages reported more.
     */
    override fun observable(params: GetQueueParams): Observable<List<MyListCollectionItem>> =
        dataObservable { getMyList(GetMyListParams(params.page, params.perPage)) }
            .doOnNext { items -> totalCount[QUEUE] = items.firstOrNull()?.totalCount ?: 0 }

    companion object {
        private const val QUEUE = "queue"
    }
}
