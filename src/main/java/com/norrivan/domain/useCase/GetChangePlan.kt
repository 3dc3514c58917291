/*
 * Use case contract that takes no input and returns change-plan data wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ChangePlanData

interface GetChangePlan : UseCase<Unit, ApiResult<ChangePlanData>>
