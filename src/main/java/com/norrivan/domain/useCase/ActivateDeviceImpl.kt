/*
 * Activates a device by passing the registration code from ActivateDeviceParams straight to
 * DevicesRepository.update. getSession is handed only to the UseCaseImpl base.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.repository.DevicesRepository

class ActivateDeviceImpl(
    private val devicesRepository: DevicesRepository,
    getSession: GetSession
) : UseCaseImpl<ActivateDeviceParams, ApiResult<Unit>>(getSession), ActivateDevice {
    override suspend fun execute(params: ActivateDeviceParams): ApiResult<Unit> =
        devicesRepository.update(params.registrationCode)
}
