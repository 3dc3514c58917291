/*
 * Sends the offline heartbeat data for one download to the server and turns the HTTP outcome into
 * an ApiResult. The session token is read once from SessionDataStore before the call. The payload
 * is built from the position, heartbeat token and timestamps, and OfflinePlaybackDataSource
 * performs the request. Non-success responses have their error body parsed into
 * ErrorResponseEntity and are mapped by status code to specific domain errors. Thrown exceptions
 * become NetworkError or DefaultError instead of propagating.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.OfflineHeartbeatPayload
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.OfflinePlaybackDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.OfflinePlaybackRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class OfflinePlaybackDataRepository (
    private val sessionDataStore: SessionDataStore,
    private val offlinePlaybackDataSource: OfflinePlaybackDataSource
): OfflinePlaybackRepository {

    override suspend fun syncOfflinePlayback(
        lastPosition: Int,
        heartbeatToken: String,
        timestamps: List<String>
    ): ApiResult<Unit> {
        // firstOrNull takes only the first emitted token and stops collecting, and if the flow
        // ends without a value the request is still sent with an empty token.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""

        return try {
            val heartBeatPayload = OfflineHeartbeatPayload(lastPosition, heartbeatToken, timestamps)

            val response = offlinePlaybackDataSource.sendHeartbeat(
                sessionToken = sessionToken,
                offlineHeartbeatPayLoad = heartBeatPayload
            )

            if (response.isSuccessful) {
                // An empty body still counts as success
                ApiResult.Success(response.body() ?: Unit)
            } else {
                // The error body is read into a string once and then parsed, and when there is no
                // body, errorResponseEntity stays null and every branch below falls back to empty
                // lists or null fields.
                val errorBodyAsString = response.errorBody()?.string()
                val errorResponseEntity = errorBodyAsString?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }

                // For example, a 403 with no body becomes UnauthorizedError with empty messages,
                // while a 500 falls through to the generic branch.
                val apiError = when (response.code()) {
                    401, 403 -> UnauthorizedError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    )

                    // Rate limiting keeps only the toast text and recovery time from the body, not
                    // the messages or field errors.
                    429 -> TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    )

                    409 -> ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    )

                    422 -> AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                    )

                    else -> {
                        // Only status codes not matched above record the request URL and the
                        // status code, for diagnosis.
                        ApiError(
                            messages = errorResponseEntity?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpRequestBody = response.errorBody().toString(),
                            httpResponseCode = response.code()
                        )
                    }
                }
                ApiResult.Error(apiError)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Any other throwable becomes DefaultError carrying its message, or a fixed fallback
            // text when the message is null.
            ApiResult.Error(
                DefaultError(
                    e.message ?: "Unknown error"
                )
            )
        }
    }

}
