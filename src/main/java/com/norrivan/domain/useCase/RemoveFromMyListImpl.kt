/*
 * Implements RemoveFromMyList by handing the whole id list to MyListRepository.remove in one call
 * and returning its ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.MyListRepository

class RemoveFromMyListImpl(
    private val myListRepository: MyListRepository,
    getSession: GetSession,
) : RemoveFromMyList, UseCaseImpl<RemoveFromMyListParams, ApiResult<Unit>>(getSession) {

    override suspend fun execute(params: RemoveFromMyListParams): ApiResult<Unit> {
        // The list is passed on untouched, so empty or duplicate ids are left to the repository.
        return myListRepository.remove(myListItemsId = params.myListItemsId)
    }

}
