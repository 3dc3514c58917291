package com.norrivan.data.repository

import com.norrivan.data.api.lumina.LuminaDataSource
import com.norrivan.data.api.lumina.LuminaResponseEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.HeartbeatExpiredError
import com.norrivan.domain.model.InPlaybackRatingV3
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.InPlaybackRatingRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import retrofit2.Response

class InPlaybackRatingDataRepository(
    private val luminaDataSource: LuminaDataSource
) : InPlaybackRatingRepository {

    override suspend fun getInPlaybackRating(
        entityId: String,
        deviceId: String
    ): ApiResult<InPlaybackRatingV3> {
        try {
            // The device type id is fixed here; only the entity and device ids come from the
            // caller.
            val response = luminaDataSource.getPlayerChromeResources(
                entityId = entityId,
                deviceId = deviceId,
                deviceTypeId = "A1MPSLFC7L5AFK"
            )
            if (response.isSuccessful) {
                // An empty body is treated as Unit, as in the generic API call handling
                return mapToDomainEntity(
                    apiResult = ApiResult.Success(response.body() ?: Unit as LuminaResponseEntity),
                    mapper = this::toDomainEntity
                )
            } else {
                // The HTTP call completed but with a non-2xx status, so the status code and error
                // body decide which error type is returned.
                return mapToDomainEntity(
                    apiResult = ApiResult.Error(response.toApiError()),
                    mapper = this::toDomainEntity
                )
            }
        } catch (ioException: IOException) {
            return mapToDomainEntity(
                apiResult = ApiResult.Error(NetworkError()),
                mapper = this::toDomainEntity
            )
        } catch (certificateException: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so certificate path failures need
            // their own handler to be reported as NetworkError as well.
            return mapToDomainEntity(
                apiResult = ApiResult.Error(NetworkError()),
                mapper = this::toDomainEntity
            )
        } catch (throwable: Throwable) {
            // Anything not caught above lands here because this handler is last; a null exception
            // message becomes the fallback text.
            return mapToDomainEntity(
                apiResult = ApiResult.Error(DefaultError(throwable.message ?: "Unknown error")),
                mapper = this::toDomainEntity
            )
        }
    }

    private fun Response<LuminaResponseEntity>.toApiError(): ApiError {
        // The error body is read once and reused below; a missing error body leaves every parsed
        // field null, so messages fall back to empty lists.
        val errorBody = errorBody()?.string()
        val errorResponseEntity = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
        // For example, 403 yields UnauthorizedError just like 401, and 498 yields
        // HeartbeatExpiredError with no body details. A status such as 500 reaches the else
        // branch, which also records the request URL and status code.
        return when (code()) {
            401, 403 -> UnauthorizedError(
                messages = errorResponseEntity?.messages ?: listOf(),
                errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
            )

            409 -> ConflictError(
                messages = errorResponseEntity?.messages ?: listOf()
            )

            422 -> AccountMismatchError(
                messages = errorResponseEntity?.messages ?: listOf(),
                errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors)
            )

            // Rate limiting carries only the toast text and recovery time, not messages or errors.
            429 -> TooManyRequestsError(
                toastMessage = errorResponseEntity?.toastMessage,
                rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
            )

            498 -> HeartbeatExpiredError()
            else -> ApiError(
                messages = errorResponseEntity?.messages ?: listOf(),
                errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                httpRequestUrl = raw().request.url.toString(),
                httpRequestBody = this.errorBody().toString(),
                httpResponseCode = code()
            )
        }
    }

    /**
     * A missing resources object or rating yields empty display text and no descriptors rather
     * than an error.
     */
    private fun toDomainEntity(entity: LuminaResponseEntity): InPlaybackRatingV3 {
        val contentRating = entity.resources?.inPlaybackRatingV3
        return InPlaybackRatingV3(
            ratingDisplayText = contentRating?.ratingInfo?.ratingDisplayText.orEmpty(),
            contentDescriptors = contentRating?.contentDescriptors ?: listOf()
        )
    }

}
