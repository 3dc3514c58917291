/*
 * Implements PreviewAccountDeletion by returning UserRepository's previewAccountDeletion result as
 * is, success or error.
 */
package com.norrivan.domain.useCase.deleteAccount

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.deleteAccount.PreviewDeleteAccountResponse
import com.norrivan.domain.repository.UserRepository
import com.norrivan.domain.useCase.UseCaseImpl

/**
 * Unlike RequestAccountDeletionImpl, this passes no GetSession to the UseCaseImpl base
 * constructor.
 */
class PreviewAccountDeletionImpl(
    private val userRepository: UserRepository
) : UseCaseImpl<Unit, ApiResult<PreviewDeleteAccountResponse>>(), PreviewAccountDeletion {
    override suspend fun execute(params: Unit): ApiResult<PreviewDeleteAccountResponse> =
        userRepository.previewAccountDeletion()
}
