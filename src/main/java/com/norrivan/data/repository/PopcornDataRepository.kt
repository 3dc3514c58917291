package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.PopcornResponseWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.PopcornDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.repository.ai.PopcornRepository
import com.norrivan.domain.useCase.ai.PopcornCallParams
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * Holds no state of its own, so each call reads the token fresh from the session store.
 */
class PopcornDataRepository(
    private val popcornDataSource: PopcornDataSource,
    private val sessionDataStore: SessionDataStore
) : PopcornRepository {

    override suspend fun getPopcornResponse(params: PopcornCallParams): ApiResult<PopcornResult> {
        // Takes only the first token the flow emits. If the flow completes without one, the
        // request still goes out, with an empty token, instead of failing here.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result = try {
            val response = popcornDataSource.get(
                sessionToken = sessionToken,
                popcornCallParams = PopcornCallParams(params.context, params.continuationContext),
            )
            // isSuccessful covers 2xx codes only. Any other code takes the error path, even when
            // the server sent a body.
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as PopcornResponseWrapper)
            } else {
                // The error body is parsed only when present. When it is absent, errorEntity stays
                // null, so every branch below falls back to empty messages and null fields.
                val errorEntity = response
                    .errorBody()
                    ?.string()
                    ?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // The status code picks the error type. For example, a 403 maps to
                // UnauthorizedError just as 401 does, while a 500 falls through to ApiError.
                val error = when (response.code()) {
                    401, 403 -> {
                        UnauthorizedError(
                            messages = errorEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorEntity?.errors)
                        )
                    }

                    // A conflict carries only messages, so any field errors in the body are
                    // dropped.
                    409 -> {
                        ConflictError(
                            messages = errorEntity?.messages.orEmpty(),
                        )
                    }

                    422 -> {
                        AccountMismatchError(
                            messages = errorEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorEntity?.errors)
                        )
                    }

                    // A rate-limit error keeps the body's toast text and recovery time instead of
                    // its messages.
                    429 -> {
                        TooManyRequestsError(
                            toastMessage = errorEntity?.toastMessage,
                            rateLimitRecoverTime = errorEntity?.rateLimitRecoverTime,
                        )
                    }

                    else -> {
                        // The catch-all branch also records the request URL and the numeric status
                        // code alongside the parsed messages.
                        ApiError(
                            messages = errorEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorEntity?.errors),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpRequestBody = response.errorBody().toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            // An IOException, such as a connection or read failure, becomes NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            // A certificate path failure is reported the same way as a connectivity failure.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Any other throwable becomes DefaultError, carrying its message, or "Unknown error"
            // when the message is null.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
        // The lambda receives the response wrapper and maps its result entity to the domain model.
        return result.mapToDomainEntity { rawResponse ->
            rawResponse.result.toDomain()
        }
    }
}
