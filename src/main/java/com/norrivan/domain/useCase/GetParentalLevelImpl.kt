/*
 * Reads the parental levels collection from its repository and returns that result without any
 * change.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.ParentalLevelsCollection
import com.norrivan.domain.repository.ParentalLevelRepository

class GetParentalLevelImpl(
    private val parentalLevels: ParentalLevelRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<ParentalLevelsCollection>>(getSession), GetParentalLevel {
    /**
     * The Unit params carry nothing, and each call to execute makes exactly one call to the
     * repository's get.
     */
    override suspend fun execute(params: Unit): ApiResult<ParentalLevelsCollection> {
        return parentalLevels.get()
    }
}
