/*
 * Use case that takes no input and returns Settings wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Settings

interface GetSettings :
    UseCase<
            Unit,
            ApiResult<Settings>,
    >
