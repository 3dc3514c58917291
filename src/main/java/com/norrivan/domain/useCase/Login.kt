/*
 * Use case contract that logs in with LoginParams and returns the logged-in user result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.LoggedInUser

interface Login : UseCase<LoginParams, ApiResult<LoggedInUser>>
