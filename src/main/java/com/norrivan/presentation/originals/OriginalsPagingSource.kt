/*
 * Loads one page of originals for a fixed genre by passing the genre, page number and page size to
 * the injected collections interactor.
 */
package com.norrivan.presentation.originals

import com.norrivan.domain.interactor.GetCollectionParams
import com.norrivan.domain.interactor.GetCollectionsInteractor
import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OriginalsPagingSource(private val genre: String) : BasePagingSource<CollectionItem>(), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, so the source is built with only the genre.
     */
    private val getCollection: GetCollectionsInteractor by inject()

    /**
     * The page and pageSize from the base paging source go unchanged to the interactor, so page
     * numbering follows the base class.
     */
    override suspend fun request(page: Int, pageSize: Int): List<CollectionItem> {
        // The interactor returns a list of collections; only the first one holds the page's items
        return getCollection.executeCoroutine(
            GetCollectionParams(
                genre,
                page,
                pageSize,
                false
            )
        ).first().items
    }
}
