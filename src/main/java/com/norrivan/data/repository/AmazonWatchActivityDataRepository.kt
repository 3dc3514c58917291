/*
 * Fetches the user's watch activity from AmazonWatchActivityDataSource and returns it as an
 * ApiResult holding a list of WatchActivityItem. The session token is read from SessionDataStore
 * first, then passed to the data source call. A successful response becomes ApiResult.Success. A
 * failed response is turned into a typed error chosen by its HTTP status code. Exceptions thrown
 * inside the call are caught and folded into NetworkError or DefaultError. The payload is then
 * mapped item by item into domain objects.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AmazonWatchActivityEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.AmazonWatchActivityDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WatchActivityItem
import com.norrivan.domain.repository.AmazonWatchActivityRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class AmazonWatchActivityDataRepository(
    private val amazonWatchActivityDataSource: AmazonWatchActivityDataSource,
    private val sessionDataStore: SessionDataStore
) : AmazonWatchActivityRepository {

    override suspend fun getWatchActivity(): ApiResult<List<WatchActivityItem>> {
        // firstOrNull collects only the first emission and then stops, so the token is a one-time
        // snapshot. If the flow is empty or emits null, the request still goes out, with an empty
        // token.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result = try {
            val response = amazonWatchActivityDataSource.get(sessionToken)
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as AmazonWatchActivityEntity)
            } else {
                // The error body is read as text and parsed once. When there is no error body, the
                // entity is null and every field used below falls back to an empty list or null.
                val errorResponseEntity = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }
                ApiResult.Error(
                    when (response.code()) {
                        401, 403 -> {
                            UnauthorizedError(
                                messages = errorResponseEntity?.messages.orEmpty(),
                                errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                            )
                        }

                        409 -> ConflictError(errorResponseEntity?.messages.orEmpty())

                        422 -> AccountMismatchError(
                            messages = errorResponseEntity?.messages.orEmpty(),
                            errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
                        )

                        429 -> TooManyRequestsError(
                            toastMessage = errorResponseEntity?.toastMessage,
                            rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                        )

                        else -> {
                            // Any other code, such as 404 or 500, becomes ApiError, which also
                            // records the request URL and the status code.
                            ApiError(
                                messages = errorResponseEntity?.messages.orEmpty(),
                                errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                httpRequestUrl = response.raw().request.url.toString(),
                                httpRequestBody = response.errorBody().toString(),
                                httpResponseCode = response.code()
                            )
                        }
                    }
                )
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            // CertPathValidatorException is not a subtype of IOException, so it needs its own
            // clause; both are reported as NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Throwable is caught last, so any remaining exception, checked or not, becomes
            // DefaultError with its message or a fixed fallback text.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }

        // The lambda converts the payload's items in order, copying contentId, currentPosition,
        // duration and lastWatch into each WatchActivityItem.
        return result.mapToDomainEntity {
            it.items.map { item ->
                WatchActivityItem(
                    id = item.contentId,
                    position = item.currentPosition,
                    duration = item.duration,
                    timestamp = item.lastWatch
                )
            }
        }
    }
}
