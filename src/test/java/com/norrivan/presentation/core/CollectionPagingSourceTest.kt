/*
 * Checks that CollectionPagingSource's refresh key points at the page holding the anchor item. The
 * PagingState is built from two loaded pages and anchored inside the second.
 */
package com.norrivan.presentation.core

import androidx.paging.PagingConfig
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectionPagingSourceTest {

    @Test
    fun refreshReloadsThePageTheUserIsViewing() {
        val source = CollectionPagingSource { page -> List(PAGE_SIZE) { "item ${page}-$it" } }
        val pages = listOf(
            LoadResult.Page(List(PAGE_SIZE) { "item 1-$it" }, prevKey = null, nextKey = 2),
            LoadResult.Page(List(PAGE_SIZE) { "item 2-$it" }, prevKey = 1, nextKey = 3),
        )
        // The user is looking at the 21st item, which is on page 2.
        val state = PagingState(pages, anchorPosition = 20, config = PagingConfig(PAGE_SIZE), leadingPlaceholderCount = 0)

        // The expected 2 agrees with page 2's own keys: prevKey 1 plus one, or nextKey 3 minus
        // one. The first page's key would be 1.
        assertEquals(2, source.getRefreshKey(state))
    }
}
