/*
 * Loads one page of a collection's items: request passes the identifier, page number and page size
 * to GetCollection, then keeps only the items of the unwrapped result.
 */
package com.norrivan.presentation.collection

import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.extractData
import com.norrivan.domain.useCase.GetCollection
import com.norrivan.domain.useCase.GetCollectionParams
import com.norrivan.presentationcommon.core.paging.BasePagingSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CollectionPagingSource(
  private val identifier: String,
): BasePagingSource<CollectionItem>(), KoinComponent {

  /**
   * Koin resolves this lazily, on first use.
   */
  private val getCollection: GetCollection by inject()

  override suspend fun request(
    page: Int,
    pageSize: Int
  ) = extractData(
    result = getCollection(GetCollectionParams(identifier, page, pageSize))
  ).items
}
