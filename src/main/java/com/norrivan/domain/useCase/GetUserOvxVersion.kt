/*
 * Declares a use case with no input that yields an ApiResult holding an OvxQualityEnum.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.OvxQualityEnum

interface GetUserOvxVersion : UseCase<Unit, ApiResult<OvxQualityEnum>>
