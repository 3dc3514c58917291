package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.domain.model.search.TopSearchesItem

interface SearchRepository {

    suspend fun get(searchParams: SearchParams): ApiResult<Collection>

    suspend fun getMovies(searchParams: SearchParams): ApiResult<List<MovieCollectionItem>>

    /**
     * @param page: Page number. Starting at 1!
     * @param pageSize: Number of top searches per page
     */
    suspend fun getTopSearches(
        page: Int = 1,
        pageSize: Int = SearchParams.PAGE_SIZE
    ): ApiResult<List<TopSearchesItem>>

    /**
     * Pages start at 1, and per defaults to PAGE_SIZE. supportedTypes has no default, so every
     * caller must supply it.
     */
    data class SearchParams(
        val term: String? = null,
        /**
         * @param page: Page number. Starting at 1!
         */
        val page: Int = 1,

        /**
         * Number of items per page.
         */
        val per: Int = PAGE_SIZE,

        val supportedTypes: List<String>,

        val genre: String? = null
    ) {
        companion object {
            /**
             * Shared by SearchParams.per and getTopSearches, so changing it resizes both kinds of
             * page.
             */
            const val PAGE_SIZE = 16
        }
    }
}
