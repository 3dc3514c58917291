/*
 * Gives the contract for releasing a playback licence by playlist id.
 */
package com.norrivan.domain.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.epix.now.ReleaseLicenseMutation

interface LicenseRepository {
    /**
     * playlistId may be null, and a success carries Unit.
     */
    suspend fun delete(playlistId: String?): ApiResult<Unit>
}
