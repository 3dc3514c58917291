/*
 * Use case contract that takes no input and returns a token string wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface GenerateBelsarioToken : UseCase<Unit, ApiResult<String>>
