/*
 * Loads my-list items page by page by passing the page number and size unchanged to the GetMyList
 * use case and unwrapping its result with extractData.
 */
package com.norrivan.presentation.myList.myListTab

import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetMyList
import com.norrivan.domain.useCase.GetMyListParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MyListPagingSource : BasePagingSource<MyListCollectionItem>(), KoinComponent {
    /**
     * Resolved lazily from Koin on first request.
     */
    private val getMyList: GetMyList by inject()
    override suspend fun request(page: Int, pageSize: Int) =
        getMyList(GetMyListParams(page, pageSize)).extractData()
}
