/*
 * Pages a list by page number for Paging 3, starting at FIRST_PAGE. Each load passes the page
 * number to the suspend request and wraps the returned list with its neighbour keys. IO and HTTP
 * failures become error results, and other exceptions propagate.
 */
package com.norrivan.presentation.core

import androidx.paging.PagingSource
import androidx.paging.PagingState

import java.io.IOException

import retrofit2.HttpException

class CollectionPagingSource<T : Any>(
    private val request: suspend (page: Int) -> List<T>
    ): PagingSource<Int, T>() {

    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            val anchorPage = state.closestPageToPosition(anchorPosition)
            // Gives the page that holds the anchor: a prevKey of 2 yields 3, and a nextKey of 4
            // yields 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        return try {
            // The first load has no key, so it starts from page 1.
            val nextPageNumber = params.key ?: FIRST_PAGE
            val items = request(nextPageNumber)
            LoadResult.Page(
                data = items,
                prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1,
                // a page shorter than PAGE_SIZE is the last one
                nextKey = if(items.size < PAGE_SIZE) null else nextPageNumber + 1,
            )
        } catch (exception: IOException) {
            LoadResult.Error(exception)
        } catch (exception: HttpException) {
            LoadResult.Error(exception)
        }
    }

    companion object {
        const val FIRST_PAGE = 1
    }
}
