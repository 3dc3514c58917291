/*
 * Sends playback heartbeats through HeartbeatDataSource and turns each outcome into an
 * ApiResult<Unit>. The first update takes a caller-supplied heartbeat token plus media
 * identifiers, and the second reads the session token from SessionDataStore and posts a position
 * for a numeric id. Both follow the same path: build the payload, call the data source, return
 * Success on a successful response, and otherwise parse the error body and map the HTTP status to
 * a domain error. Exceptions thrown on the way become NetworkError or DefaultError instead of
 * propagating.
 */
package com.norrivan.data.repository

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
import com.norrivan.domain.repository.HeartbeatRepository
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * The two update overloads repeat the same status-code mapping, so a change to one branch must be
 * made in both to keep their results consistent.
 */
class HeartbeatDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val heartbeatDataSource: HeartbeatDataSource,
) : HeartbeatRepository {

    /**
     * Every argument may be null; only position decides whether a content object is built, while
     * the others pass through unchanged.
     */
    override suspend fun update(
        heartbeatToken: String?,
        mediaId: String?,
        mediaType: String?,
        position: Long?,
    ): ApiResult<Unit> {
        try {
            // A null position leaves content null, while a position of 12000 becomes
            // UpdateHeartbeatPayloadContent(12000).
            val response = heartbeatDataSource.update(
                heartbeatToken = heartbeatToken,
                updateHeartbeat = UpdateHeartbeatPayload(
                    mediaId = mediaId,
                    mediaType = mediaType,
                    content = position?.let { UpdateHeartbeatPayloadContent(it) }
                ),
            )
            // isSuccessful covers the 2xx codes, and a success with no body still yields
            // Success(Unit).
            if (response.isSuccessful) {
                return ApiResult.Success(response.body() ?: Unit)
            } else {
                // string() consumes the error stream, so it is read once here; with no error body
                // the entity is null and every field below falls back to empty or null.
                val errorResponseEntity = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }
                return ApiResult.Error(
                    when (response.code()) {
                        401, 403 -> UnauthorizedError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )

                        // A conflict keeps only the messages, and any structured errors in the
                        // body are dropped.
                        409 -> ConflictError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                        )

                        422 -> AccountMismatchError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )

                        // Rate-limit responses carry the toast and recover-time fields instead of
                        // messages.
                        429 -> TooManyRequestsError(
                            toastMessage = errorResponseEntity?.toastMessage,
                            rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime,
                        )

                        else -> ApiError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpRequestBody = response.errorBody().toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                )
            }
        } catch (ioException: IOException) {
            // Connection failures, timeouts and other I/O errors all collapse into one
            // NetworkError that carries no detail.
            return ApiResult.Error(NetworkError())
        } catch (certPathValidationException: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so it needs its own clause to map
            // to NetworkError as well.
            return ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            // Any other throwable becomes DefaultError with its message, or a fixed fallback text
            // when the message is null.
            return ApiResult.Error(DefaultError(throwable.message ?: "Unknown error"))
        }
    }

    /**
     * Here the token comes from the session store instead of the caller, and position is required,
     * so content is always sent.
     */
    override suspend fun update(
        id: Int,
        position: Long,
    ): ApiResult<Unit> {
        // firstOrNull suspends until the token flow emits once or completes; a null or missing
        // token does not stop the request, which goes out with an empty string.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        try {
            val response = heartbeatDataSource.update(
                sessionToken = sessionToken,
                id = id,
                postHeartbeat = UpdateTrailerHeartbeatPayload(
                    content = UpdateTrailerHeartbeatPayloadContent(position = position)
                ),
            )
            if (response.isSuccessful) {
                return ApiResult.Success(response.body() ?: Unit)
            } else {
                val errorResponseEntity = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }
                return ApiResult.Error(
                    when (response.code()) {
                        // These branches mirror the first overload's mapping and must be kept in
                        // step with it.
                        401, 403 -> UnauthorizedError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )

                        409 -> ConflictError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                        )

                        422 -> AccountMismatchError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                        )

                        429 -> TooManyRequestsError(
                            toastMessage = errorResponseEntity?.toastMessage,
                            rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime,
                        )

                        else -> ApiError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpRequestBody = response.errorBody().toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                )
            }
        } catch (ioException: IOException) {
            return ApiResult.Error(NetworkError())
        } catch (certPathValidationException: CertPathValidatorException) {
            return ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            return ApiResult.Error(DefaultError(throwable.message ?: "Unknown error"))
        }
    }
}
