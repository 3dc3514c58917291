/*
 * Sends device registration requests through a data source, authenticated with the stored session
 * token, and turns each HTTP response or thrown exception into an ApiResult. Both operations
 * follow the same path: read the token, call the data source, then wrap a successful body in
 * Success or map a failed status code to a domain error built from the parsed error body. Network
 * and certificate failures become NetworkError, and anything else thrown becomes DefaultError.
 * Creation adds a final step that converts the wire entity into the RegistrationCode domain model.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity.Companion.toErrorResponseEntity
import com.norrivan.data.entity.RegistrationCodeCreateEntity
import com.norrivan.data.entity.RegistrationCodeEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.DevicesDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.RegistrationCode
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.DevicesRepository
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * The token store and the data source are the only collaborators, and each call reads the token
 * afresh rather than caching it.
 */
class DevicesDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val dataSource: DevicesDataSource,
) : DevicesRepository {

    /**
     * Wraps the given code in RegistrationCodeEntity and reports only success or failure, so a
     * Success here carries Unit.
     */
    override suspend fun update(registrationCode: String): ApiResult<Unit> {
        return try {
            // firstOrNull takes just the first emitted token and stops collecting; if the flow
            // completes without emitting, orEmpty sends a blank token instead of throwing.
            val token = sessionDataStore.sessionToken.firstOrNull().orEmpty()
            val response = dataSource.update(token, RegistrationCodeEntity(registrationCode))

            when {
                response.isSuccessful -> {
                    // A null body still counts as success and yields Success(Unit).
                    ApiResult.Success(response.body() ?: Unit)
                }
                else -> {
                    // The error body is read once and parsed; if it is missing or unparsable the
                    // entity is null, and every branch below falls back to empty lists or null
                    // fields.
                    val responseErrorEntity = response.errorBody()?.string()?.toErrorResponseEntity()
                    ApiResult.Error(
                        when (response.code()) {
                            // Both 401 and 403 collapse into the same UnauthorizedError.
                            401, 403 -> {
                                UnauthorizedError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors)
                                )
                            }
                            422 -> {
                                AccountMismatchError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors)
                                )
                            }
                            // A conflict keeps only the server messages, with no field-level
                            // errors.
                            409 -> {
                                ConflictError(
                                    messages = responseErrorEntity?.messages ?: emptyList()
                                )
                            }
                            // A rate-limit response carries the toast text and recovery time
                            // instead of messages, so callers can show when to retry.
                            429 -> {
                                TooManyRequestsError(
                                    toastMessage = responseErrorEntity?.toastMessage,
                                    rateLimitRecoverTime = responseErrorEntity?.rateLimitRecoverTime
                                )
                            }
                            else -> {
                                // Any status not listed above, for example 500 or 404, becomes a
                                // generic ApiError that also records the request URL and the
                                // status code.
                                ApiError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors),
                                    httpRequestUrl = response.raw().request.url.toString(),
                                    httpRequestBody = response.errorBody().toString(),
                                    httpResponseCode = response.code()
                                )
                            }
                        }
                    )
                }
            }
        } catch (ex: IOException) {
            ApiResult.Error(NetworkError())
        } catch (ex: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so certificate-chain failures need
            // this separate catch to be reported as NetworkError too.
            ApiResult.Error(NetworkError())
        } catch (ex: Throwable) {
            // Everything else lands here, including the cast failure from an empty create
            // response; a null message becomes "Unknown error".
            ApiResult.Error(DefaultError(ex.message ?: "Unknown error"))
        }
    }

    override suspend fun createRegistrationCode(): ApiResult<RegistrationCode> {
        // The value of this whole try expression, error branches included, is passed to
        // mapToDomainEntity with toRegistrationCodeMapper as the converter.
        return try {
            // Reads the token the same way as update, so a missing token is again sent blank.
            val token = sessionDataStore.sessionToken.firstOrNull().orEmpty()
            val response = dataSource.create(token)

            when {
                response.isSuccessful -> {
                    // An empty body ends in a cast failure, reported as DefaultError below
                    ApiResult.Success(response.body() ?: Unit as RegistrationCodeCreateEntity)
                }
                else -> {
                    // Status handling is identical to update: 401/403, 422, 409, 429 and all other
                    // codes map to the same error types.
                    val responseErrorEntity = response.errorBody()?.string()?.toErrorResponseEntity()
                    ApiResult.Error(
                        when (response.code()) {
                            401, 403 -> {
                                UnauthorizedError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors)
                                )
                            }
                            422 -> {
                                AccountMismatchError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors)
                                )
                            }
                            409 -> {
                                ConflictError(
                                    messages = responseErrorEntity?.messages ?: emptyList()
                                )
                            }
                            429 -> {
                                TooManyRequestsError(
                                    toastMessage = responseErrorEntity?.toastMessage,
                                    rateLimitRecoverTime = responseErrorEntity?.rateLimitRecoverTime
                                )
                            }
                            else -> {
                                ApiError(
                                    messages = responseErrorEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(responseErrorEntity?.errors),
                                    httpRequestUrl = response.raw().request.url.toString(),
                                    httpRequestBody = response.errorBody().toString(),
                                    httpResponseCode = response.code()
                                )
                            }
                        }
                    )
                }
            }
        } catch (ex: IOException) {
            ApiResult.Error(NetworkError())
        } catch (ex: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (ex: Throwable) {
            ApiResult.Error(DefaultError(ex.message ?: "Unknown error"))
        }.mapToDomainEntity(::toRegistrationCodeMapper)
    }

    /**
     * Flattens the nested device object into RegistrationCode, copying code, expires and qrCode
     * one to one.
     */
    private fun toRegistrationCodeMapper(registrationCodeEntity: RegistrationCodeCreateEntity) =
        RegistrationCode(
            code = registrationCodeEntity.device.code,
            expires = registrationCodeEntity.device.expires,
            qrCode = registrationCodeEntity.device.qrCode
        )
}
