/*
 * Implements RequestAccountDeletion by delegating to UserRepository.requestAccountDeletion and
 * returning its ApiResult unchanged. GetSession is handed to the UseCaseImpl base rather than used
 * here.
 */
package com.norrivan.domain.useCase.deleteAccount

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.deleteAccount.RequestDeleteAccountResponse
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.UseCaseImpl

class RequestAccountDeletionImpl(
    private val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<RequestDeleteAccountResponse>>(getSession), RequestAccountDeletion {
    /**
     * The Unit params carry nothing, and the repository call takes no arguments.
     */
    override suspend fun execute(params: Unit): ApiResult<RequestDeleteAccountResponse> =
        userRepository.requestAccountDeletion()
}
