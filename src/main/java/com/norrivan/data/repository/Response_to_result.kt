/*
 * Runs a Retrofit request and wraps its outcome in an ApiResult, turning status codes and thrown
 * exceptions into domain error types. A successful response wraps its body directly. A failed
 * response has its error body read as a string and parsed into an error entity, whose errors,
 * messages or rate-limit fields fill the error type chosen by status code. Network and
 * certificate-validation failures become NetworkError, and any other throwable becomes
 * DefaultError.
 */
package com.norrivan.data.repository

import com.norrivan.data.entity.ErrorResponseEntity.Companion.toErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper.Companion.map
import com.norrivan.domain.ApiResult
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import retrofit2.Response
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * The request lambda runs inside the try, so an exception thrown while it executes is caught
 * below.
 */
inline fun <reified T> executeApiRequest(
    request: () -> Response<T>
): ApiResult<T> {
    return try {
        request().let { response ->
            if (response.isSuccessful) {
                response.body()?.let {
                    ApiResult.Success(it)
                } ?: run {
                    // A successful response with no body, such as a 204, yields Success holding
                    // Unit cast to T.
                    ApiResult.Success(Unit as T)
                }
            } else {
                // resp is null when there is no error body. If parsing throws, the catch-all below
                // returns DefaultError.
                val resp = response.errorBody()?.string()?.toErrorResponseEntity()
                when (response.code()) {
                    // Both 401 and 403 produce the same UnauthorizedError.
                    401, 403 -> {
                        ApiResult.Error(
                            UnauthorizedError(
                                errors = map(resp?.errors),
                                messages = resp?.messages.orEmpty(),
                            )
                        )
                    }

                    409 -> {
                        ApiResult.Error(
                            ConflictError(
                                messages = resp?.messages.orEmpty(),
                            )
                        )
                    }

                    // A rate-limit response carries only the toast message and the recovery time
                    // from the body, not its errors or messages.
                    429 -> {
                        ApiResult.Error(
                            TooManyRequestsError(toastMessage = resp?.toastMessage, rateLimitRecoverTime = resp?.rateLimitRecoverTime)
                        )
                    }

                    422 -> {
                        ApiResult.Error(
                            AccountMismatchError(
                                errors = map(resp?.errors),
                                messages = resp?.messages.orEmpty(),
                            )
                        )
                    }

                    else -> {
                        // This is the fallback for every other non-success status, and it also
                        // records the request URL and the status code.
                        ApiResult.Error(
                            ApiError(
                                errors = map(resp?.errors),
                                messages = resp?.messages.orEmpty(),
                                httpRequestUrl = response.raw().request.url.toString(),
                                httpRequestBody = response.errorBody().toString(),
                                httpResponseCode = response.code()
                            )
                        )
                    }
                }
            }
        }
    } catch (e: IOException) {
        // IOException covers connection failures and timeouts while executing the call.
        ApiResult.Error(NetworkError())
    } catch (e: CertPathValidatorException) {
        ApiResult.Error(NetworkError())
    }

    catch (e: Throwable) {
        // This catch comes after the specific ones, so it only handles other throwables, using
        // "Unknown error" when there is no message.
        ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
    }
}
