/*
 * Reports a stream's playback status to the server for the current session and turns the outcome
 * into an ApiResult<Unit>. sendStreamStatusData reads the session token and converts the domain
 * StreamStatusData into a StreamStatusEntity with the private extension at the bottom. It sends
 * both through PlaybackStatusDataSource. A successful response becomes Success, while a failed one
 * is decoded into a domain error chosen by status code. Any Throwable raised along the way,
 * including one from parsing the error body, is caught and returned as NetworkError or
 * DefaultError, so the method returns a result instead of throwing.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.StreamStatusEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.PlaybackStatusDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.StreamStatusData
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.PlaybackStatusRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

internal class PlaybackStatusDataRepository(
    private val playbackStatusDataSource: PlaybackStatusDataSource,
    private val sessionDataStore: SessionDataStore
) : PlaybackStatusRepository {

    override suspend fun sendStreamStatusData(streamStatusData: StreamStatusData): ApiResult<Unit> {
        // Only the token currently held by the flow is taken; a missing one falls back to an empty
        // string rather than aborting the call.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""

        return try {
            val response = playbackStatusDataSource.sendStreamStatus(
                sessionToken = sessionToken,
                streamStatusEntity = streamStatusData.streamStatusDataMapper()
            )

            if (response.isSuccessful) {
                // A success with no body still yields Success(Unit), so callers only need to tell
                // success from error.
                ApiResult.Success(response.body() ?: Unit)
            } else {
                // string() consumes the error body, so it is parsed once here; with no body,
                // errorBody stays null and each error below falls back to an empty message list.
                val errorBody = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }

                // The mapping matches the parental level repository: 401 and 403 share
                // UnauthorizedError, 429 carries the toast message and recovery time, and a code
                // with no branch, such as 500, becomes ApiError with that code and the request
                // URL.
                val error = when (response.code()) {
                    401, 403 -> UnauthorizedError(
                        messages = errorBody?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBody?.errors)
                    )

                    409 -> ConflictError(messages = errorBody?.messages ?: emptyList())
                    422 -> AccountMismatchError(
                        messages = errorBody?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBody?.errors)
                    )

                    429 -> TooManyRequestsError(
                        errorBody?.toastMessage,
                        errorBody?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        messages = errorBody?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBody?.errors),
                        httpResponseCode = response.code(),
                        httpRequestBody = response.errorBody().toString(),
                        httpRequestUrl = response.raw().request.url.toString()
                    )
                }

                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Copies the three fields one to one, so the stream id, status and status code reach the data
     * source unchanged.
     */
    private fun StreamStatusData.streamStatusDataMapper(): StreamStatusEntity =
        StreamStatusEntity(
            internalStreamId = internalStreamId,
            playbackStatus = playbackStatus,
            playbackStatusCode = playbackStatusCode
        )
}
