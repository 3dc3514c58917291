/*
 * Implements the domain's continue-watching repository by removing or restoring an entry through
 * the data source, and turns every outcome into an ApiResult instead of letting exceptions escape.
 * Each call reads the session token from the session store, sends the request, and hands the
 * Retrofit response to a shared helper that chooses a domain error by HTTP status. Transport and
 * certificate failures become NetworkError, and anything else thrown becomes DefaultError.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.ContinueWatchingDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.HeartbeatExpiredError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.ContinueWatchingRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull
import retrofit2.Response

class ContinueWatchingDataRepository(
    private val continueWatchingDataSource: ContinueWatchingDataSource,
    private val sessionDataStore: SessionDataStore
) : ContinueWatchingRepository {

    /**
     * firstOrNull takes only the token stored at this moment rather than collecting the flow; when
     * none is stored, the request is still sent with an empty token.
     */
    override suspend fun remove(id: String): ApiResult<Unit> = try {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val response = continueWatchingDataSource.delete(token, id)
        handleResponse(response)
    } catch (e: IOException) {
        ApiResult.Error(NetworkError())
    } catch (e: CertPathValidatorException) {
        ApiResult.Error(NetworkError())
    } catch (e: Throwable) {
        ApiResult.Error(
            DefaultError(e.message ?: "Unknown error")
        )
    }

    override suspend fun restore(id: String): ApiResult<Unit> = try {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val response = continueWatchingDataSource.restore(token, id)
        handleResponse(response)
    } catch (e: IOException) {
        ApiResult.Error(NetworkError())
    } catch (e: CertPathValidatorException) {
        ApiResult.Error(NetworkError())
    } catch (e: Throwable) {
        ApiResult.Error(
            DefaultError(e.message ?: "Unknown error")
        )
    }

    // Maps the HTTP status of a failed call to the matching domain error.
    private fun handleResponse(response: Response<Unit>): ApiResult<Unit> {
        // A successful response with no body still yields Success(Unit).
        if (response.isSuccessful) return ApiResult.Success(response.body() ?: Unit)

        // The error body is read once here; without one the entity is null, so later branches fall
        // back to empty message lists and null fields.
        val errorResponseEntity = response.errorBody()?.string()?.run {
            with(ErrorResponseEntity) { this@run.toErrorResponseEntity() }
        }
        // For example, a 500 matches none of the listed codes and falls through to the final
        // branch, which also records the code and the request URL.
        return when (response.code()) {
            401, 403 -> ApiResult.Error(
                UnauthorizedError(
                    errorResponseEntity?.messages ?: emptyList(),
                    ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                )
            )

            422 -> ApiResult.Error(
                AccountMismatchError(
                    errorResponseEntity?.messages ?: emptyList(),
                    ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                )
            )

            409 -> ApiResult.Error(
                ConflictError(
                    errorResponseEntity?.messages ?: emptyList()
                )
            )

            // Status 498 ignores the parsed body entirely.
            498 -> ApiResult.Error(HeartbeatExpiredError())

            429 -> ApiResult.Error(
                TooManyRequestsError(
                    errorResponseEntity?.toastMessage,
                    errorResponseEntity?.rateLimitRecoverTime
                )
            )

            else -> ApiResult.Error(
                ApiError(
                    messages = errorResponseEntity?.messages ?: emptyList(),
                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                    httpRequestBody = response.errorBody().toString(),
                    httpResponseCode = response.code(),
                    httpRequestUrl = response.raw().request.url.toString()
                )
            )
        }
    }
}
