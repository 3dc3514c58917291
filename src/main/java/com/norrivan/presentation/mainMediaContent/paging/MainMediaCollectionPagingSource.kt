/*
 * Loads one page of media content items for a collection by calling the GetMainMediaCollection use
 * case with this source's identifier and the requested page and size.
 */
package com.norrivan.presentation.mainMediaContent.paging

import com.norrivan.domain.extractData
import com.norrivan.domain.model.MediaContentItem
import com.norrivan.domain.useCase.GetMainMediaCollection
import com.norrivan.domain.useCase.MainMediaCollectionParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MainMediaCollectionPagingSource(
    private val identifier: String
) : BasePagingSource<MediaContentItem>(), KoinComponent {
    /**
     * This is resolved from Koin on first access, not at construction.
     */
    private val getMainMediaCollection: GetMainMediaCollection by inject()

    override suspend fun request(
        page: Int,
        pageSize: Int
    ): List<MediaContentItem> {
        // extractData unwraps the use case's result into the returned list.
        return getMainMediaCollection(
            MainMediaCollectionParams(
                identifier = identifier,
                page = page,
                pageSize = pageSize
            )
        ).extractData()
    }
}
