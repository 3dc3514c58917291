package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession

/**
 * The String parameter is the Belsario token exchanged for a device session.
 */
interface BelsarioSignIn : UseCase<String, ApiResult<DeviceSession>>
