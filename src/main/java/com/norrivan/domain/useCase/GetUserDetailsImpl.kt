/*
 * Fetches user details from the user repository and returns its ApiResult untouched. GetSession
 * only goes to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.UserDetails
import com.norrivan.domain.repository.UserRepository

class GetUserDetailsImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<UserDetails>>(getSession), GetUserDetails {

    /**
     * The Unit params are ignored, because get() takes no arguments.
     */
    override suspend fun execute(params: Unit): ApiResult<UserDetails> =
        userRepository.get()

}
