/*
 * Fetches the parental level collection for the current session and turns every outcome into an
 * ApiResult. get reads the session token once from SessionDataStore and calls
 * ParentalLevelDataSource with it. It then sorts the HTTP response into either a success carrying
 * the wrapper or a domain error chosen by status code. Thrown exceptions are caught and returned
 * as error results instead of propagating, and the result is finally passed through
 * mapToDomainEntity with ParentalLevelWrapperToParentalLevel.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.ParentalLevelWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.entity.mapper.ParentalLevelWrapperToParentalLevel
import com.norrivan.data.source.ParentalLevelDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.ParentalLevelsCollection
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.ParentalLevelRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class ParentalLevelDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val parentalLevels: ParentalLevelDataSource,
) : ParentalLevelRepository {

    override suspend fun get(): ApiResult<ParentalLevelsCollection> {
        // firstOrNull takes only the token the flow currently emits and stops collecting; if
        // nothing or null is emitted, the request goes out with an empty token.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result = try {
            val data = parentalLevels.get(sessionToken)
            // isSuccessful holds for 2xx codes; every other status is decoded as an error below.
            if (data.isSuccessful) {
                ApiResult.Success(data = data.body() ?: Unit as ParentalLevelWrapper)
            } else {
                // The error body can be read only once, so it is read here into a string and
                // everything below works from errorBodyEntity; when there is no body, the entity
                // is null and messages default to an empty list.
                val errorBodyString: String? = data.errorBody()?.string()
                val errorBodyEntity = errorBodyString?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }

                // For example, a 403 becomes UnauthorizedError, while a 404 has no branch and
                // falls to else, yielding an ApiError that records 404 and the request URL.
                val error = when (data.code()) {
                    401, 403 -> UnauthorizedError(
                        messages = errorBodyEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBodyEntity?.errors)
                    )

                    409 -> ConflictError(messages = errorBodyEntity?.messages ?: emptyList())
                    422 -> AccountMismatchError(
                        messages = errorBodyEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBodyEntity?.errors)
                    )

                    429 -> TooManyRequestsError(
                        errorBodyEntity?.toastMessage,
                        errorBodyEntity?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        messages = errorBodyEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(errorBodyEntity?.errors),
                        httpResponseCode = data.code(),
                        httpRequestBody = data.errorBody().toString(),
                        httpRequestUrl = data.raw().request.url.toString(),
                    )
                }
                ApiResult.Error(error = error)
            }
        } catch (e: IOException) {
            ApiResult.Error(error = NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(error = NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(error = DefaultError(message = e.message ?: "Unknown error"))
        }

        return result.mapToDomainEntity {
            ParentalLevelWrapperToParentalLevel.map(it)
        }
    }
}
