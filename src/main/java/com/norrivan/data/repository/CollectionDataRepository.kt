/*
 * Fetches either a paged collection or a recommended collection from a remote data source and
 * turns the HTTP outcome into a domain Collection. Each public method reads the session token once
 * from SessionDataStore and passes it, with its arguments, to CollectionDataSource. It then
 * classifies the response: a success body becomes ApiResult.Success, a failure status is parsed
 * into one of several typed errors, and a thrown exception becomes NetworkError or DefaultError.
 * Both methods then turn every error into a successful result holding the placeholder from
 * emptyCollection, so callers only ever receive ApiResult.Success.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.CollectionWrapper
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.mapper.CollectionWrapperToCollectionMapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.CollectionDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DeviceDisplayConfiguration
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.CollectionRepository
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull

/**
 * Holds no mutable state of its own. Both injected dependencies are shared by the two fetch
 * methods, which repeat the same sequence: read the token, make the request, classify the result,
 * then map it or fall back.
 */
class CollectionDataRepository(
    private val collectionDataSource: CollectionDataSource,
    private val sessionDataStore: SessionDataStore,
) : CollectionRepository {
    /**
     * pageSize and supportedTemplates are nullable and are passed through unchanged (as per and
     * supportedTemplates), so the data source decides what a null value means.
     */
    override suspend fun getCollection(
        identifier: String,
        page: Int,
        pageSize: Int?,
        supportedTemplates: String?,
    ): ApiResult<Collection> {
        // Suspends until the token flow emits and takes only that first value. A null emission, or
        // a flow that completes without emitting, falls back to an empty string, and the request
        // is sent either way.
        val sessionResult = sessionDataStore.sessionToken.firstOrNull() ?: ""
        // result is built entirely inside the try. The later mapping to Collection runs outside
        // it, so an exception from the mapper reaches the caller instead of becoming the empty
        // fallback.
        val result: ApiResult<CollectionWrapper> =
            try {
                val response =
                    collectionDataSource.getCollection(
                        sessionToken = sessionResult,
                        identifier = identifier,
                        page = page,
                        per = pageSize,
                        supportedTemplates = supportedTemplates,
                    )

                // isSuccessful covers 2xx status codes, and only then is the body used as the
                // payload.
                if (response.isSuccessful) {
                    val collectionEntity = response.body() ?: Unit as CollectionWrapper
                    ApiResult.Success(collectionEntity)
                } else {
                    // The raw error text is parsed with the extension defined inside
                    // ErrorResponseEntity. With no error body the entity stays null, and every
                    // branch below falls back to an empty message list or null fields.
                    val errorResponseEntity =
                        response.errorBody()?.string()?.let { errorBody ->
                            ErrorResponseEntity.run { errorBody.toErrorResponseEntity() }
                        }
                    // The status code picks the error type. For example, 403 shares the 401
                    // branch, while a 500 falls to else, which also records the request URL and
                    // the status code.
                    val error =
                        when (response.code()) {
                            401, 403 -> {
                                UnauthorizedError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                )
                            }
                            // A conflict carries only the messages; the detailed error list is not
                            // mapped in this branch.
                            409 -> ConflictError(errorResponseEntity?.messages ?: emptyList())
                            422 -> {
                                AccountMismatchError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                )
                            }
                            // Rate limiting keeps just the toast text and the recovery time from
                            // the parsed body, and either may be null.
                            429 -> TooManyRequestsError(
                                toastMessage = errorResponseEntity?.toastMessage,
                                rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime,
                            )
                            else ->
                                ApiError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                    httpRequestUrl = response.raw().request.url.toString(),
                                    httpRequestBody = response.errorBody().toString(),
                                    httpResponseCode = response.code(),
                                )
                        }
                    ApiResult.Error(error)
                }
            } catch (e: IOException) {
                // Connection, timeout and other I/O failures thrown by the data source become a
                // plain NetworkError with no details.
                ApiResult.Error(NetworkError())
            } catch (e: CertPathValidatorException) {
                // CertPathValidatorException is not an IOException, so certificate path failures
                // need their own catch to be reported as NetworkError too.
                ApiResult.Error(NetworkError())
            } catch (e: Throwable) {
                // Every other throwable ends here. Its message is kept, or the text Unknown error
                // is used when the exception has none.
                ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
            }
        // Any failure falls back to an empty collection.
        return when (result) {
            is ApiResult.Success ->
                result.mapToDomainEntity { collectionEntity ->
                    CollectionWrapperToCollectionMapper.map(
                        collectionEntity,
                    )
                }
            is ApiResult.Error -> ApiResult.Success(emptyCollection())
        }
    }

    /**
     * Same flow as getCollection, but the endpoint comes in as a full url and the identifier is
     * sent to the data source as resourceId. No paging or template arguments are involved.
     */
    override suspend fun getRecommendedCollection(
        url: String,
        identifier: String,
    ): ApiResult<Collection> {
        // The token is read again on every call rather than cached, so a token that changed since
        // the last call is picked up.
        val sessionResult = sessionDataStore.sessionToken.firstOrNull() ?: ""
        val result: ApiResult<CollectionWrapper> =
            try {
                val response =
                    collectionDataSource.getRecommendedCollection(
                        sessionToken = sessionResult,
                        url = url,
                        resourceId = identifier,
                    )
                if (response.isSuccessful) {
                    val collectionEntity = response.body() ?: Unit as CollectionWrapper
                    ApiResult.Success(collectionEntity)
                } else {
                    val errorResponseEntity =
                        response.errorBody()?.string()?.let { errorBody ->
                            ErrorResponseEntity.run { errorBody.toErrorResponseEntity() }
                        }
                    // Same status table as getCollection: 401/403, 409, 422 and 429 get dedicated
                    // types, and anything else, such as 404, becomes ApiError with the URL and
                    // code.
                    val error =
                        when (response.code()) {
                            401, 403 -> {
                                UnauthorizedError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                )
                            }
                            409 -> ConflictError(errorResponseEntity?.messages ?: emptyList())
                            422 -> {
                                AccountMismatchError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                )
                            }
                            429 -> TooManyRequestsError(
                                toastMessage = errorResponseEntity?.toastMessage,
                                rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime,
                            )
                            else ->
                                ApiError(
                                    messages = errorResponseEntity?.messages ?: emptyList(),
                                    errors = ErrorEntityToErrorMapper.map(errorResponseEntity?.errors),
                                    httpRequestUrl = response.raw().request.url.toString(),
                                    httpRequestBody = response.errorBody().toString(),
                                    httpResponseCode = response.code(),
                                )
                        }
                    ApiResult.Error(error)
                }
            } catch (e: IOException) {
                ApiResult.Error(NetworkError())
            } catch (e: CertPathValidatorException) {
                ApiResult.Error(NetworkError())
            } catch (e: Throwable) {
                ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
            }
        // Any failure falls back to an empty collection.
        return when (result) {
            is ApiResult.Success ->
                result.mapToDomainEntity { collectionEntity ->
                    CollectionWrapperToCollectionMapper.map(
                        collectionEntity,
                    )
                }
            is ApiResult.Error -> ApiResult.Success(emptyCollection())
        }
    }

    /**
     * Builds a new placeholder on each call: id 0, blank text fields, no items, and POSTER images
     * with UNIVERSAL display for phone, tablet and tv alike.
     */
    private fun emptyCollection(): Collection {
        return Collection(
            id = 0,
            title = "",
            image = "",
            description = "",
            displayConfiguration =
                DisplayConfiguration(
                    phone =
                        DeviceDisplayConfiguration(
                            imageType = ImageType.POSTER,
                            displayType = DisplayType.UNIVERSAL,
                        ),
                    tablet =
                        DeviceDisplayConfiguration(
                            imageType = ImageType.POSTER,
                            displayType = DisplayType.UNIVERSAL,
                        ),
                    tv =
                        DeviceDisplayConfiguration(
                            imageType = ImageType.POSTER,
                            displayType = DisplayType.UNIVERSAL,
                        ),
                ),
            shortName = "",
            items = emptyList(),
        )
    }
}
