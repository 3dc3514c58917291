/*
 * Builds a RegisterPayload from the params and sends it to UserRepository.create. It then calls
 * getSession.invalidate and returns the repository result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.UserRepository

class CreateUserImpl constructor(
    private val userRepository: UserRepository,
    private val getSession: GetSession
) : UseCaseImpl<CreateUserParams, ApiResult<Unit>>(), CreateUser {

    override suspend fun execute(params: CreateUserParams): ApiResult<Unit> {
        val payload = RegisterPayload.build(params)
        val result = userRepository.create(
            createUserRequest = payload
        )
        // Runs after create returns, whatever the result; if create throws, invalidate is skipped.
        getSession.invalidate()
        return result
    }

}
