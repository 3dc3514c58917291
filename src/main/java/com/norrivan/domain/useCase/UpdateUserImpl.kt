/*
 * Passes UpdateUserParams unchanged to the user repository; the GetSession given to the base class
 * enables one retry after an auth error.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.UserRepository

internal class UpdateUserImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<UpdateUserParams, ApiResult<Unit>>(getSession), UpdateUser {
    override suspend fun execute(params: UpdateUserParams) = userRepository.update(params)
}
