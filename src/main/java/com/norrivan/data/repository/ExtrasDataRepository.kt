/*
 * Fetches extras details for a video id using the stored session token and turns the HTTP outcome
 * into an ApiResult. A successful response carries its body as Success. For an error response, the
 * body is parsed once into ErrorResponseEntity, and the status code picks the domain error type
 * that receives its messages and mapped errors. Transport failures become NetworkError, and any
 * other throwable becomes DefaultError with its message. The success value is then reduced to
 * ExtrasDetails holding only the playlist id.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.ExtrasWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.ExtrasDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.ExtrasDetails
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.ExtrasRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class ExtrasDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val extrasDataSource: ExtrasDataSource
) : ExtrasRepository {

    override suspend fun getExtrasDetails(id: String): ApiResult<ExtrasDetails> {
        // Only the first value the token flow emits is read; if it emits none or null, the request
        // is still made with an empty token.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val apiResult: ApiResult<ExtrasWrapper> = try {
            extrasDataSource.getVideoDetails(sessionToken, id).run {
                if (isSuccessful) {
                    // An empty body fails the cast and ends up as a DefaultError below
                    ApiResult.Success(body() ?: Unit as ExtrasWrapper)
                } else {
                    // The error body is read as a string once here, and every branch below reuses
                    // the parsed result; with no error body, errorResponse is null and the
                    // branches fall back to empty message lists or null fields.
                    val errorResponse = errorBody()?.string()?.run {
                        with(ErrorResponseEntity) { this@run.toErrorResponseEntity() }
                    }
                    when (code()) {
                        // 401 and 403 are both reported as unauthorized, 409 maps to
                        // ConflictError, 422 to AccountMismatchError and 429 to
                        // TooManyRequestsError with its recovery time, so a 404, for example,
                        // falls through to the generic ApiError.
                        401, 403 -> {
                            ApiResult.Error(UnauthorizedError(
                                messages = errorResponse?.messages ?: listOf(),
                                errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                            ))
                        }

                        409 -> {
                            ApiResult.Error(
                                ConflictError(errorResponse?.messages ?: listOf())
                            )
                        }

                        422 -> {
                            ApiResult.Error(
                                AccountMismatchError(
                                    messages = errorResponse?.messages ?: listOf(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                                )
                            )
                        }

                        429 -> {
                            ApiResult.Error(
                                TooManyRequestsError(
                                    toastMessage = errorResponse?.toastMessage,
                                    rateLimitRecoverTime = errorResponse?.rateLimitRecoverTime
                                )
                            )
                        }

                        else -> {
                            // Only this generic case records the request URL and status code.
                            ApiResult.Error(
                                ApiError(
                                    messages = errorResponse?.messages ?: listOf(),
                                    httpRequestUrl = raw().request.url.toString(),
                                    httpRequestBody = "${errorBody()}",
                                    httpResponseCode = code(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponse?.errors)
                                )
                            )
                        }
                    }
                }
            }
        } catch (exception: IOException) {
            // These narrower catches come before Throwable, so connection failures and certificate
            // path failures surface as NetworkError rather than DefaultError.
            ApiResult.Error(NetworkError())
        } catch (exception: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (exception: Throwable) {
            ApiResult.Error(
                DefaultError(exception.message ?: "Unknown error")
            )
        }
        // A null playlistId becomes an empty string in ExtrasDetails.
        return apiResult.mapToDomainEntity {
            ExtrasDetails(
                playlistId = it.playlistId ?: ""
            )
        }
    }

}
