/*
 * Fetches login MSOs from the repository and returns its ApiResult as is, passing GetSession up to
 * UseCaseImpl.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.LoginMso
import com.norrivan.domain.repository.MsoRepository

class GetLoginMsosImpl(
    private val msoRepository: MsoRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<List<LoginMso>>>(getSession), GetLoginMsos {

    override suspend fun execute(params: Unit): ApiResult<List<LoginMso>> {
        return msoRepository.getLoginMsos()
    }

}
