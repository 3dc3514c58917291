/*
 * Use case contract that maps SilentLoginParams to an ApiResult carrying a DeviceSession.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession

interface SilentLogin : UseCase<SilentLoginParams, ApiResult<DeviceSession>>
