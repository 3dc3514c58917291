/*
 * Repository contract for fetching an in-playback rating for an entity on a given device.
 */
package com.norrivan.domain.repository

import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.InPlaybackRatingV3

interface InPlaybackRatingRepository {
    suspend fun getInPlaybackRating(entityId: String, deviceId: String): ApiResult<InPlaybackRatingV3>
}
