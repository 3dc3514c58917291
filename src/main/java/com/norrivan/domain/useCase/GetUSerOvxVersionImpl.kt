/*
 * Implements GetUserOvxVersion by asking the user repository for the quality value and returning
 * its ApiResult unchanged.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.repository.UserRepository

class GetUSerOvxVersionImpl(
    val userRepository: UserRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<OvxQualityEnum>>(getSession), GetUserOvxVersion {
    /**
     * The Unit params are ignored, because getUserOvxVersion takes no arguments.
     */
    override suspend fun execute(params: Unit): ApiResult<OvxQualityEnum> = userRepository.getUserOvxVersion()
}
