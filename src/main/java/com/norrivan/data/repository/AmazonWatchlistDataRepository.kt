/*
 * Loads the user's watchlist through AmazonWatchlistDataSource and hands it back as an ApiResult
 * of WatchlistItem entries. Control runs in three steps: read the session token, call the data
 * source with it, then sort the HTTP response into success or a status-specific error. Exceptions
 * raised during the call are turned into NetworkError or DefaultError values. The response is
 * never allowed to propagate as a throw from inside the try. On success, each entity item is
 * reduced to its id and the time it was added.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AmazonWatchlistEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.AmazonWatchlistDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WatchlistItem
import com.norrivan.domain.repository.AmazonWatchlistRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class AmazonWatchlistDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val amazonWatchlistDataSource: AmazonWatchlistDataSource
) : AmazonWatchlistRepository {

    /**
     * This annotation silences the lint rule that flags the catch-all Throwable clause at the end
     * of the try.
     */
    @Suppress("TooGenericExceptionCaught")
    override suspend fun getWatchlist(): ApiResult<List<WatchlistItem>> {
        // Only the first value from the token flow is taken. A missing token does not stop the
        // request; an empty string is sent instead.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result = try {
            val response = amazonWatchlistDataSource.get(sessionToken)
            if (response.isSuccessful) {
                ApiResult.Success(response.body() ?: Unit as AmazonWatchlistEntity)
            } else {
                // The parsed error entity may be null. This happens when the server sends no error
                // body, and then the messages default to empty lists.
                val errorResponseEntity = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }
                ApiResult.Error(
                    when (response.code()) {
                        // Both 401 and 403 map to UnauthorizedError, with messages and field
                        // errors passed through ErrorEntityToErrorMapper.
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
                            // This is the fallback for unlisted codes. For example, a 500 becomes
                            // ApiError carrying the messages, the mapped errors, the request URL
                            // and the code 500.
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
            // CertPathValidatorException is a certificate-path failure rather than an IOException,
            // so it gets its own clause. It is still reported as NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Anything not caught above becomes DefaultError. If the exception has no message,
            // "Unknown error" is used.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }

        // The success payload's items are mapped in order. Each item's contentId becomes id and
        // its addedAt becomes timestamp.
        return result.mapToDomainEntity { item ->
            item.items.map {
                WatchlistItem(
                    id = it.contentId, timestamp = it.addedAt
                )
            }
        }
    }
}
