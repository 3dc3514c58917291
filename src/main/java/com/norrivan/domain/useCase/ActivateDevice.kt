/*
 * Names the use case that takes ActivateDeviceParams and returns ApiResult<Unit>.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult

interface ActivateDevice : UseCase<ActivateDeviceParams, ApiResult<Unit>>
