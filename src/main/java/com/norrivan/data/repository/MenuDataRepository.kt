/*
 * Loads page 1 of the "menu-v2" collection, five items per page, for each emitted token, and maps
 * its items into MenuItem values. With switchMap, only the latest token's request is followed.
 */
package com.norrivan.data.repository

import com.norrivan.data.source.CollectionDataSource
import com.norrivan.domain.model.MenuItem
import com.norrivan.domain.model.Result
import com.norrivan.domain.repository.MenuRepository
import io.reactivex.Observable

class MenuDataRepository(
    private val tokenObservable: Observable<String>,
    private val collectionDataSource: CollectionDataSource
) : MenuRepository {

    /**
     * A null item list maps to an empty list, and each missing title, small 4:4 icon or name
     * becomes an empty string.
     */
    override fun get(): Observable<Result<List<MenuItem>>> {
        return tokenObservable.switchMap {
            collectionDataSource.getCollection(it, MENU, FIRST_PAGE, DEFAULT_PAGE_SIZE)
        }.map { collection ->
            collection.collection.items?.map { item ->
                MenuItem(item.content?.title ?: "", item.content?.images?.icon?._4_4?.small ?: "", item.content?.name ?: "")
            } ?: listOf()
        }.retrofitResponseToResult()
    }

    companion object {
        private const val MENU = "menu-v2"
        private const val FIRST_PAGE = 1
        private const val DEFAULT_PAGE_SIZE = 5
    }
}
