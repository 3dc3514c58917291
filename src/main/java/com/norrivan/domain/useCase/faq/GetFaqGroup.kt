/*
 * Contract for a use case loading one FAQ group chosen by FaqGroupParams.
 */
package com.norrivan.domain.useCase.faq

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.FaqCollectionGroup
import com.norrivan.domain.useCase.UseCase

interface GetFaqGroup : UseCase<FaqGroupParams, ApiResult<FaqCollectionGroup>>
