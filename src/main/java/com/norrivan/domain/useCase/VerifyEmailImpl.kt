/*
 * Implements email verification by handing the call straight to UserRepository, ignoring the Unit
 * parameter; getSession is passed on to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.VerifyEmailResponse
import com.norrivan.domain.repository.UserRepository

class VerifyEmailImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<VerifyEmailResponse>>(getSession), VerifyEmail {
    override suspend fun execute(params: Unit): ApiResult<VerifyEmailResponse> {
        return userRepository.verifyEmail()
    }
}
