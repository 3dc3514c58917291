/*
 * Fetches one page of items for a single collection by passing the fixed identifier, page and page
 * size to the injected interactor.
 */
package com.norrivan.presentation.home.pagination

import com.norrivan.domain.interactor.GetHomeCollectionInteractor
import com.norrivan.domain.interactor.HomeCollectionParams
import com.norrivan.domain.model.HomeItem
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomeCollectionPagingSource(private val identifier: String) : BasePagingSource<HomeItem>(), KoinComponent {

    /**
     * Koin resolves this lazily on first use, so the interactor must be registered before the
     * first request.
     */
    private val getHomeCollection: GetHomeCollectionInteractor by inject()

    /**
     * The page and page size are forwarded as given, and the interactor's list is returned
     * unchanged.
     */
    override suspend fun request(page: Int, pageSize: Int): List<HomeItem> {
        return getHomeCollection.executeCoroutine(
            HomeCollectionParams(
                identifier = identifier,
                page = page,
                pageSize = pageSize
            )
        )
    }
}
