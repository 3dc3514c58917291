/*
 * Implements UnlinkProvider by returning the purchases repository's unlinkProvider result as is.
 * getSession is only passed to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.PurchasesRepository

class UnlinkProviderImpl(
    private val purchasesRepository: PurchasesRepository,
    getSession: GetSession,
) : UseCaseImpl<Unit, ApiResult<Unit>>(getSession), UnlinkProvider {
    override suspend fun execute(params: Unit): ApiResult<Unit> {
        return purchasesRepository.unlinkProvider()
    }
}
