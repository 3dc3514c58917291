/*
 * Builds a paging stream over CollectionPagingSource that creates a new source for each
 * generation. It loads PAGE_SIZE items per page and prefetches a page ahead, with no placeholders.
 */
package com.norrivan.presentation.core

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import kotlinx.coroutines.flow.Flow

fun <T : Any> pagerFlow(request: suspend (Int) -> List<T>): Flow<PagingData<T>> {
    val pagingConfig = PagingConfig(
        pageSize = PAGE_SIZE,
        prefetchDistance = PAGE_SIZE,
        enablePlaceholders = false,
        initialLoadSize = PAGE_SIZE
    )
    return Pager(pagingConfig) { CollectionPagingSource(request) }.flow
}

/**
 * CollectionPagingSource also treats any page shorter than this as the last one.
 */
const val PAGE_SIZE = 16
