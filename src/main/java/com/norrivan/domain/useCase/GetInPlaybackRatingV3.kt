/*
 * Use case contract for the in-playback rating, keyed by entity and device.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.InPlaybackRatingV3

interface GetInPlaybackRatingV3 : UseCase<GetInPlaybackRatingV3Params, ApiResult<InPlaybackRatingV3>>
