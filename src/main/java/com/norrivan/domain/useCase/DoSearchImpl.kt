/*
 * Runs a search through SearchRepository and turns a successful response whose Collection carries
 * a non-empty error message into an ApiResult.Error.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.SearchError
import com.norrivan.domain.repository.SearchRepository

class DoSearchImpl(
    private val searchRepository: SearchRepository,
    getSession: GetSession
) : UseCaseImpl<SearchRepository.SearchParams, ApiResult<Collection>>(getSession), DoSearch {
    override suspend fun execute(params: SearchRepository.SearchParams): ApiResult<Collection> =
        searchRepository.get(params).let {
            when (it) {
                is ApiResult.Success -> {
                    val message = it.data.errorMessage
                    // A Success with an empty errorMessage passes through unchanged. Any non-empty
                    // text becomes Error(SearchError(text)), and repository errors are returned as
                    // they are.
                    if (message.isNotEmpty())
                        ApiResult.Error(SearchError(message))
                    else it
                }
                is ApiResult.Error -> it
            }
        }
}
