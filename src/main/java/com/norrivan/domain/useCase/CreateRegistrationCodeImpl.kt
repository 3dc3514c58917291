/*
 * Implements CreateRegistrationCode by forwarding to DevicesRepository.createRegistrationCode, and
 * hands getSession to the base class.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.RegistrationCode
import com.norrivan.domain.repository.DevicesRepository

class CreateRegistrationCodeImpl(
    private val deviceRepository: DevicesRepository,
    getSession: GetSession
) : UseCaseImpl<Unit, ApiResult<RegistrationCode>>(getSession), CreateRegistrationCode {

    /**
     * The return type is inferred from the repository call, so it must stay
     * ApiResult<RegistrationCode> to match the override.
     */
    override suspend fun execute(params: Unit) = deviceRepository.createRegistrationCode()

}
