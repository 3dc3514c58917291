/*
 * Gives the contract for two heartbeat updates, one keyed by a heartbeat token and media, the
 * other by a numeric id. Both suspend and report through ApiResult<Unit>, so only success or
 * failure is returned.
 */
package com.norrivan.domain.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.UpdateHeartbeatPayload
import com.norrivan.data.entity.UpdateHeartbeatPayloadContent
import com.norrivan.data.entity.UpdateTrailerHeartbeatPayload
import com.norrivan.data.entity.UpdateTrailerHeartbeatPayloadContent
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.HeartbeatDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

interface HeartbeatRepository {
    /**
     * Every argument is nullable, so a caller may send a heartbeat without all fields.
     */
    suspend fun update(
        heartbeatToken: String?,
        mediaId: String?,
        mediaType: String?,
        position: Long?,
    ): ApiResult<Unit>

    /**
     * An overload with a required id and a non-null position. Kotlin picks it by argument types,
     * so update(5, 1200L) resolves here.
     */
    suspend fun update(
        id: Int,
        position: Long,
    ): ApiResult<Unit>
}
