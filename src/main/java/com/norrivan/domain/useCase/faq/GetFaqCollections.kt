/*
 * Contract for a use case returning the list of FAQ collections.
 */
package com.norrivan.domain.useCase.faq

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.FaqCollection
import com.norrivan.domain.useCase.UseCase

interface GetFaqCollections : UseCase<Unit, ApiResult<List<FaqCollection>>>
