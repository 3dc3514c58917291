/*
 * Builds the paging stream of collection items, 16 per load with no placeholders, from a new
 * CollectionPagingSource each time the pager needs one.
 */
package com.norrivan.presentation.collection

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.norrivan.domain.model.CollectionItem
import com.norrivan.presentationcommon.core.paging.PagerFlow

import kotlinx.coroutines.flow.Flow

class CollectionPagerFlowImpl : CollectionPagerFlow {
	override fun buildPagerFlow(pagerFlowParams: PagerFlow.PagerFlowParams): Flow<PagingData<CollectionItem>> {
		val pagingConfig = PagingConfig(
			pageSize = 16,
			enablePlaceholders = false,
			initialLoadSize = 16
		)
		// Params other than CollectionPagerFlow.Params fail the cast.
		return Pager(pagingConfig) {
			CollectionPagingSource(
				(pagerFlowParams as CollectionPagerFlow.Params).identifier
			)
		}.flow
	}

}
