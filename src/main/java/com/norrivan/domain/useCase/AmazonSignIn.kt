/*
 * Names the use case that takes a String and yields a DeviceSession inside ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.DeviceSession

interface AmazonSignIn : UseCase<String, ApiResult<DeviceSession>>
