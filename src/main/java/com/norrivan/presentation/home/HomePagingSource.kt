package com.norrivan.presentation.home

import com.norrivan.domain.interactor.GetHomeCollectionsInteractor
import com.norrivan.domain.interactor.HomeCollectionsParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class HomePagingSource: BasePagingSource(), KoinComponent {

    private val getHomeCollections: GetHomeCollectionsInteractor by inject()

    /**
     * Only paging position is sent, so every source requests the same home collections list.
     */
    override suspend fun request(page: Int, pageSize: Int): Any {
        return getHomeCollections.executeCoroutine(
            HomeCollectionsParams(
                page,
                pageSize
            )
        )
    }
}
