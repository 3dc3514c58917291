/*
 * Loads one page of home collections by passing the requested page number and size to an injected
 * interactor and returning its list.
 */
package com.norrivan.presentation.home

import com.norrivan.domain.interactor.GetHomeCollectionsInteractor
import com.norrivan.domain.interactor.HomeCollectionsParams
import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomePagingSource: BasePagingSource<HomeCollection>(), KoinComponent {

    /**
     * Resolved from Koin on first request, not when the Pager creates the source.
     */
    private val getHomeCollections: GetHomeCollectionsInteractor by inject()

    override suspend fun request(page: Int, pageSize: Int): List<HomeCollection> {
        return getHomeCollections.executeCoroutine(
            HomeCollectionsParams(
                page,
                pageSize
            )
        )
    }
}
