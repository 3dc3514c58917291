/*
 * Declares a use case that takes page and pageSize values and returns a plain list of
 * TopSearchesItem, not an ApiResult.
 */
package com.norrivan.domain.useCase.search

import com.norrivan.domain.model.search.TopSearchesItem
import com.norrivan.domain.useCase.UseCase

interface GetTopSearches : UseCase<TopSearchesCollectionParams, List<TopSearchesItem>>
