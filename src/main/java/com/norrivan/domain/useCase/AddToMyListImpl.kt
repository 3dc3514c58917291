/*
 * Adds an entry to the user's list by passing AddMyListParams unchanged to MyListRepository.add
 * and returning its ApiResult as is.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.MyListRepository

class AddToMyListImpl(
    private val repository: MyListRepository,
    getSession: GetSession,
) : UseCaseImpl<AddMyListParams, ApiResult<Unit>>(getSession), AddToMyList {
    override suspend fun execute(params: AddMyListParams): ApiResult<Unit> = repository.add(params)
}
