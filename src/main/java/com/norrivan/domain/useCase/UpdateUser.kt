/*
 * Contract for updating the user from UpdateUserParams, giving an ApiResult with no payload.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface UpdateUser : UseCase<UpdateUserParams, ApiResult<Unit>>
