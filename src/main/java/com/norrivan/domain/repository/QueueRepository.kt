/*
 * Observable contract for adding, paging through and removing queue items, with each reply wrapped
 * in Result.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.interactor.AddToQueueParams
import com.norrivan.domain.model.QueueCollection
import com.norrivan.domain.model.QueueItem
import com.norrivan.domain.model.Result
import io.reactivex.Observable

interface QueueRepository {

    fun add(addToQueueParams: AddToQueueParams): Observable<Result<QueueItem>>

    /**
     * A null pageSize leaves the page size to the implementation.
     */
    fun get(page: Int, pageSize: Int?): Observable<Result<QueueCollection>>

    fun remove(queueItemsId: List<String>): Observable<Result<Unit>>
}
