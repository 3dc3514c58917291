/*
 * Declares the search use case, which maps SearchRepository params to an ApiResult wrapping a
 * Collection.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Collection
import com.norrivan.domain.repository.SearchRepository

interface DoSearch : UseCase<SearchRepository.SearchParams, ApiResult<Collection>>
