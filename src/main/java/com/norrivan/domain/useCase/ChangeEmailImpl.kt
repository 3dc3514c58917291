/*
 * Implements ChangeEmail by forwarding to UserRepository.changeEmail and returning its result as
 * is.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.ChangeEmailResponse
import com.norrivan.domain.repository.UserRepository

class ChangeEmailImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<ChangeEmailResponse>>(getSession), ChangeEmail {

    /**
     * The Unit params carry nothing, and getSession is used only by the base class.
     */
    override suspend fun execute(params: Unit): ApiResult<ChangeEmailResponse> = userRepository.changeEmail()

}
