/*
 * Adapts a page-numbered suspend request into Paging 3 load results. Subclasses implement only
 * request. load calls it on the IO dispatcher with the requested key and load size, then derives
 * the neighbouring page keys from the page number and the size of the returned list.
 */
package com.norrivan.presentationcommon.core.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

abstract class BasePagingSource<T : Any> : PagingSource<Int, T>() {

    companion object {
        const val FIRST_PAGE = 1
    }

    // Keys are page numbers, so map the anchor item back to the page that holds it
    override fun getRefreshKey(state: PagingState<Int, T>): Int? {
        return state.anchorPosition?.let { anchor ->
            state.closestPageToPosition(anchor)?.let { page ->
                page.prevKey?.plus(1) ?: page.nextKey?.minus(1)
            }
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, T> {
        return withContext(Dispatchers.IO) {
            try {
                // A null key means an initial load, which starts at page 1.
                val currentKey = params.key ?: FIRST_PAGE

                val response = request(currentKey, params.loadSize)
                val currentData = response
                return@withContext LoadResult.Page(
                    currentData,
                    if (currentKey == FIRST_PAGE) null else currentKey - 1,
                    if (currentData.size >= params.loadSize) currentKey + 1 else null
                )

            } catch (e: IOException) {
                return@withContext LoadResult.Error(e)
            } catch (e: HttpException) {
                return@withContext LoadResult.Error(e)
            } catch (e: Throwable) {
                return@withContext LoadResult.Error(e)
            }
        }
    }

    abstract suspend fun request(page: Int, pageSize: Int): List<T>
}
