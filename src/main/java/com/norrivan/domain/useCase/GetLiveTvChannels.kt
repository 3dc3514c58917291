/*
 * Use case contract that takes no input and returns live TV channels wrapped in ApiResult.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.Channel

interface GetLiveTvChannels : UseCase<Unit, ApiResult<List<Channel>>>
