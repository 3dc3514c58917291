/*
 * Declares a use case that takes a String and yields an ApiResult holding a DeviceSession.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession

interface GoogleSignIn : UseCase<String, ApiResult<DeviceSession>>
