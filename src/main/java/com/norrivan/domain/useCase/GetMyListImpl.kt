/*
 * Fetches one page of my-list items from the repository and returns that result unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.repository.MyListRepository

class GetMyListImpl(
    private val myListRepository: MyListRepository,
    getSession: GetSession
) :
    UseCaseImpl<GetMyListParams, ApiResult<List<MyListCollectionItem>>>(getSession), GetMyList {
    /**
     * Page and pageSize are forwarded by name, and their ranges are not checked here.
     */
    override suspend fun execute(params: GetMyListParams): ApiResult<List<MyListCollectionItem>> =
        myListRepository.get(
            page = params.page,
            pageSize = params.pageSize
        )
}
