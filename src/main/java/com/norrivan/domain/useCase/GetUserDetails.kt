/*
 * Declares a use case with no input that yields an ApiResult holding UserDetails.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.UserDetails

interface GetUserDetails : UseCase<Unit, ApiResult<UserDetails>>
