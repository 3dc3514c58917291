/*
 * Fetches pages of home collections from the injected interactor, limited to the templates listed
 * below.
 */
package com.norrivan.presentation.home.pagination

import com.norrivan.domain.interactor.GetHomeCollectionsInteractor
import com.norrivan.domain.interactor.HomeCollectionsParams
import com.norrivan.domain.model.HomeCollection
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomePagingSource : BasePagingSource<HomeCollection>(), KoinComponent {

    /**
     * Koin resolves this lazily on first use, so the interactor must be registered before the
     * first request.
     */
    private val getHomeCollections: GetHomeCollectionsInteractor by inject()

    /**
     * The page and page size are forwarded unchanged, together with the template filter.
     */
    override suspend fun request(page: Int, pageSize: Int): List<HomeCollection> {
        return getHomeCollections.executeCoroutine(
            HomeCollectionsParams(
                page = page,
                pageSize = pageSize,
                templates = SUPPORTED_TEMPLATES
            )
        )
    }

    companion object {
        /**
         * Sent as one comma-separated string, so the interactor receives exactly this text.
         */
        private const val SUPPORTED_TEMPLATES = "promotional_widget,promotional_template_v2"
    }
}
