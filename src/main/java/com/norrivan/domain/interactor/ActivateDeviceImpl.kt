/*
 * Activates the device by passing the registration code to DevicesRepository.update and returning
 * its ApiResult unchanged; getSession is only handed to the UseCaseCoroutineImpl base.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.DevicesRepository
import com.norrivan.domain.useCase.UseCaseCoroutineImpl

class ActivateDeviceImpl(
    private val devicesRepository: DevicesRepository,
    getSession: GetSessionInteractor
) : UseCaseCoroutineImpl<ActivateDeviceParams, ApiResult<Unit>>(getSession), ActivateDevice {
    override suspend fun execute(params: ActivateDeviceParams): ApiResult<Unit> {
        return devicesRepository.update(params.registrationCode)
    }
}
