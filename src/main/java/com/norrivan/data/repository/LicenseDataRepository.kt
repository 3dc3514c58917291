/*
 * Releases a license by sending ReleaseLicenseMutation through the Apollo client and reducing the
 * outcome to ApiResult<Unit>.
 */
package com.norrivan.data.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.repository.LicenseRepository
import com.norrivan.epix.now.ReleaseLicenseMutation

class LicenseDataRepository(
    private val epixApolloClient: EpixApolloClient,
) : LicenseRepository {

    /**
     * A null playlistId is sent as an empty id, and the empty mapping lambda yields Unit.
     */
    override suspend fun delete(playlistId: String?): ApiResult<Unit> {
        return epixApolloClient.executeMutation(
            mutation = ReleaseLicenseMutation(
                id = playlistId.orEmpty(),
            )
        ).mapToDomainEntity {}
    }
}
