/*
 * Implements GetTopSearches by querying SearchRepository.getTopSearches with the page and pageSize
 * values from the params. It then unwraps the repository result into a plain list with
 * extractData.
 */
package com.norrivan.domain.useCase.search

import com.norrivan.domain.extractData
import com.norrivan.domain.model.search.TopSearchesItem
import com.norrivan.domain.repository.SearchRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class GetTopSearchesImpl(
    private val searchRepository: SearchRepository,
    getSession: GetSession,
) : UseCaseImpl<TopSearchesCollectionParams, List<TopSearchesItem>>(getSession), GetTopSearches {

    public override suspend fun execute(params: TopSearchesCollectionParams): List<TopSearchesItem> {
        // The page and pageSize values are passed positionally in this order, so a call that swaps
        // them would still compile.
        val topSearchesResult = searchRepository.getTopSearches(
            params.page,
            params.pageSize,
        )
        // Because this returns a bare list instead of an ApiResult, how a failed repository result
        // reaches the caller depends on extractData.
        return topSearchesResult.extractData()
    }
}
