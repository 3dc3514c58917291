/*
 * Implements ChangePassword by forwarding to UserRepository.changePassword and returning its
 * result unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ChangePasswordResponse
import com.norrivan.domain.repository.UserRepository

class ChangePasswordImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<ChangePasswordResponse>>(getSession), ChangePassword {

    /**
     * The Unit params carry nothing, and getSession is used only by the base class.
     */
    override suspend fun execute(params: Unit): ApiResult<ChangePasswordResponse> = userRepository.changePassword()

}
