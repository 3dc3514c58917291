package com.norrivan.domain.interactor

import com.norrivan.domain.ApiResult
import com.norrivan.domain.useCase.UseCaseCoroutine

/**
 * Activates a device with a registration code.
 */
interface ActivateDevice : UseCaseCoroutine<ActivateDeviceParams, ApiResult<Unit>>
