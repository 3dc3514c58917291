/*
 * Loads one page of a single home collection's items by handing the page number, page size and
 * stored identifier to an injected interactor.
 */
package com.norrivan.presentation.home

import com.norrivan.domain.interactor.GetHomeCollectionInteractor
import com.norrivan.domain.interactor.HomeCollectionParams
import com.norrivan.domain.model.HomeItem
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeCollectionPagingSource(
    private val identifier: String,
) : BasePagingSource<HomeItem>(), KoinComponent {

    /**
     * Resolved from Koin on first use, not at construction.
     */
    private val getHomeCollection: GetHomeCollectionInteractor by inject()

    /**
     * Returns the interactor's list unchanged.
     */
    override suspend fun request(page: Int, pageSize: Int): List<HomeItem> {
        return getHomeCollection.executeCoroutine(
            HomeCollectionParams(
                identifier,
                page,
                pageSize,
            )
        )
    }
}
