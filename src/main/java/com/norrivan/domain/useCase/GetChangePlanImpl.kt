/*
 * Obtains change-plan data from the purchases repository and returns its ApiResult as is, passing
 * GetSession up to UseCaseImpl.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ChangePlanData
import com.norrivan.domain.repository.PurchasesRepository

class GetChangePlanImpl(
    private val purchasesRepository: PurchasesRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<ChangePlanData>>(getSession), GetChangePlan {

    override suspend fun execute(params: Unit): ApiResult<ChangePlanData> {
        return purchasesRepository.changePlan()
    }

}
