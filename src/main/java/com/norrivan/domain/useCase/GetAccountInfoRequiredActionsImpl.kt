/*
 * Account-info use case whose GetSession goes to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountInfo
import com.norrivan.domain.repository.AccountInfoRepository

class GetAccountInfoRequiredActionsImpl(
    private val accountInfoRepository: AccountInfoRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<AccountInfo>>(getSession), GetAccountInfoRequiredActions {

    /**
     * The Unit input carries nothing, so the repository result, success or failure, is returned
     * unchanged.
     */
    override suspend fun execute(params: Unit): ApiResult<AccountInfo> =
        accountInfoRepository.getAccountInfo()
}
