/*
 * Use case contract: creates a user from CreateUserParams and returns ApiResult<Unit>.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface CreateUser : UseCase<CreateUserParams, ApiResult<Unit>>
