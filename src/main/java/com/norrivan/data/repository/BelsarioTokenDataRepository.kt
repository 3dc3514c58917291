/*
 * Fetches a token for the stored session and turns the HTTP outcome into a domain result. The
 * session token is read from the data store, the data source is called with it, and a successful
 * response body is wrapped as success. A failed response has its error body parsed and its status
 * code mapped to a typed domain error. Exceptions thrown along the way are caught and turned into
 * network or default errors, and the result is finally mapped to the entity's token field.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.BelsarioTokenEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.BelsarioTokenDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.BelsarioTokenRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class BelsarioTokenDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val belsarioTokenDataSource: BelsarioTokenDataSource
) : BelsarioTokenRepository {
    /**
     * runCatching wraps the whole request, so a thrown IOException or CertPathValidatorException
     * becomes NetworkError and any other exception becomes DefaultError with its message, or
     * "Unknown error" when it has none.
     */
    override suspend fun get() =
        runCatching {
            // firstOrNull takes only the first emitted value instead of collecting further
            // updates, and yields null if the flow completes without emitting.
            val preferences = sessionDataStore.sessionToken.firstOrNull()
            // A missing token becomes an empty string, so the request is still sent.
            val sessionToken = preferences.orEmpty()

            val response = belsarioTokenDataSource.get(
                sessionToken = sessionToken
            )

            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as BelsarioTokenEntity)
            } else {
                // The error body is parsed once; when it is absent, entity is null and every
                // branch falls back to empty messages or null fields.
                val entity =
                    response.errorBody()?.string()?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                // For example, 401 and 403 both yield UnauthorizedError, while a 500 reaches the
                // else branch and keeps the request URL and status code.
                val error = when (response.code()) {
                    401, 403 -> UnauthorizedError(
                        messages = entity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(entity?.errors)
                    )
                    409 -> ConflictError(
                        messages = entity?.messages ?: emptyList()
                    )
                    422 -> AccountMismatchError(
                        messages = entity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(entity?.errors)
                    )
                    // Unlike the other branches, this error carries no message list, only the
                    // toast text and the rate-limit recovery time.
                    429 -> TooManyRequestsError(
                        toastMessage = entity?.toastMessage,
                        rateLimitRecoverTime = entity?.rateLimitRecoverTime
                    )
                    else -> ApiError(
                        messages = entity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(entity?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = "${response.errorBody()}",
                        httpResponseCode = response.code()
                    )
                }

                ApiResult.Error(error)
            }
        }.fold(
            onSuccess = {
                it
            },
            onFailure = { throwable ->
                when (throwable) {
                    is IOException -> ApiResult.Error(NetworkError())
                    is CertPathValidatorException -> ApiResult.Error(NetworkError())
                    else -> ApiResult.Error(DefaultError(throwable.message ?: "Unknown error"))
                }
            }
        ).mapToDomainEntity { it.token }
}
