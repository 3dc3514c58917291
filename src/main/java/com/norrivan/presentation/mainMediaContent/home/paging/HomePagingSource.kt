/*
 * Supplies pages of home collections by passing the page number and size it is given, plus a fixed
 * template list, to the GetHomeCollections use case from Koin.
 */
package com.norrivan.presentation.mainMediaContent.home.paging

import com.norrivan.domain.extractData
import com.norrivan.domain.model.HomeCollection
import com.norrivan.domain.useCase.GetHomeCollections
import com.norrivan.domain.useCase.HomeCollectionsParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomePagingSource : BasePagingSource<HomeCollection>(), KoinComponent {

    override suspend fun request(
        page: Int,
        pageSize: Int,
    ): List<HomeCollection> {
        val params = HomeCollectionsParams(
            page = page,
            pageSize = pageSize,
            supportedTemplates = SUPPORTED_TEMPLATES
        )
        // The use case result is unwrapped by extractData into the list for this page.
        return getHomeCollections(params).extractData()
    }

    companion object {
        /**
         * Comma-separated template names, sent unchanged with every request.
         */
        private const val SUPPORTED_TEMPLATES = "promotional_widget,promotional_template_v2"
    }

    /**
     * Resolved lazily from Koin on first access, so GetHomeCollections must be registered before
     * the first request runs.
     */
    private val getHomeCollections: GetHomeCollections by inject()
}
