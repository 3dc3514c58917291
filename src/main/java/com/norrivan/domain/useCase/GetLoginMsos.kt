/*
 * Use case contract that takes no input and returns login MSO entries wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.LoginMso

interface GetLoginMsos : UseCase<Unit, ApiResult<List<LoginMso>>>
