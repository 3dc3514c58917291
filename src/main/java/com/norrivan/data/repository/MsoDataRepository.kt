/*
 * Loads the list of login MSOs for the current session and turns the HTTP outcome into an
 * ApiResult. The stored session token is read first and passed to the data source. A successful
 * response keeps its body, and an HTTP error code is mapped to a specific ApiError subtype built
 * from the parsed error body. Thrown exceptions become NetworkError or DefaultError, and at the
 * end each wrapper entry is reduced to a LoginMso.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.MsoWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.MsosDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.LoginMso
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.MsoRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

class MsoDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val msoDataSource: MsosDataSource
) : MsoRepository {

    override suspend fun getLoginMsos(): ApiResult<List<LoginMso>> {
        // A missing token does not stop the request; the call goes ahead with an empty token
        // string instead.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result: ApiResult<MsoWrapper> = try {
            val response = msoDataSource.getLoginMsos(sessionToken)
            if (response.isSuccessful) {
                // An empty body falls back to Unit, whose cast fails and ends in the generic error branch
                ApiResult.Success(response.body() ?: Unit as MsoWrapper)
            } else {
                // The error body is read and parsed here; with no body this is null, which is why
                // every branch below falls back to an empty message list.
                val entity = response.errorBody()?.string()?.let {
                    ErrorResponseEntity.run { it.toErrorResponseEntity() }
                }
                // For example, codes 401 and 403 both become UnauthorizedError, while 404 or 500
                // fall to the else branch, which also keeps the request URL and status code.
                val error: ApiError = when (response.code()) {
                    401, 403 -> UnauthorizedError(
                        entity?.messages ?: emptyList(),
                        ErrorEntityToErrorMapper.map(entity?.errors)
                    )
                    409 -> ConflictError(entity?.messages ?: emptyList())
                    422 -> AccountMismatchError(
                        entity?.messages ?: emptyList(),
                        ErrorEntityToErrorMapper.map(entity?.errors)
                    )
                    // Unlike the other branches, rate limiting carries a toast message and a
                    // recover time instead of the message list.
                    429 -> TooManyRequestsError(entity?.toastMessage, entity?.rateLimitRecoverTime)
                    else -> ApiError(
                        entity?.messages ?: emptyList(),
                        ErrorEntityToErrorMapper.map(entity?.errors),
                        response.raw().request.url.toString(),
                        response.errorBody().toString(),
                        response.code()
                    )
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Anything else, including the cast failure from an empty success body, becomes a
            // DefaultError with the exception message or a fixed fallback text.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
        // Only name and longName of each wrapper entry are kept in the domain LoginMso.
        return result.mapToDomainEntity {
            it.msos.map { mso -> LoginMso(mso.name, mso.longName) }
        }
    }
}
