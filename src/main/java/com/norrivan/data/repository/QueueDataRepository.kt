/*
 * Runs queue add, remove and fetch requests, each keyed to the latest token from the token stream
 * and converted into a domain Result. Because of switchMap, a new token replaces a request still
 * pending. Add builds an AddToQueueEntity from the params, remove sends the ids as an array, and
 * get passes paging straight through to the data source.
 */
package com.norrivan.data.repository

import com.norrivan.data.entity.AddToQueueEntity
import com.norrivan.data.entity.mapper.QueueCollectionEntityToQueueCollectionMapper
import com.norrivan.data.source.QueueDataSource
import com.norrivan.domain.interactor.AddToQueueParams
import com.norrivan.domain.interactor.QueueItemType
import com.norrivan.domain.model.QueueCollection
import com.norrivan.domain.model.QueueItem
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.QueueRepository
import io.reactivex.Observable

class QueueDataRepository(
    private val tokenObservable: Observable<String>,
    private val queueDataSource: QueueDataSource
) : QueueRepository {

    override fun add(addToQueueParams: AddToQueueParams): Observable<Result<QueueItem>> {
        return tokenObservable.switchMap {
            queueDataSource.create(
                it, AddToQueueEntity(
                    addToQueueParams.id,
                    addToQueueParams.type.value,
                    when (addToQueueParams.type) {
                        // Episode and series items repeat their type value in the third field;
                        // every other type sends null there.
                        QueueItemType.EPISODE -> QueueItemType.EPISODE.value
                        QueueItemType.SERIES -> QueueItemType.SERIES.value
                        else -> null
                    }
                )
            )
        }.map {
            // The response is reduced to its queueItem, and only its id and movieId are kept.
            it.queueItem
        }.map {
            QueueItem(it.id, it.movieId)
        }.retrofitResponseToResult()
    }

    override fun remove(queueItemsId: List<String>): Observable<Result<Unit>> {
        return tokenObservable.switchMap {
            queueDataSource.delete(it, queueItemsId.toTypedArray())
        }.toDomainResult()
    }

    override fun get(page: Int, pageSize: Int?): Observable<Result<QueueCollection>> {
        return tokenObservable.switchMap {
            // A null pageSize is passed to the data source unchanged.
            queueDataSource.get(it, page, pageSize)
        }.map(QueueCollectionEntityToQueueCollectionMapper::map).retrofitResponseToResult()
    }
}
