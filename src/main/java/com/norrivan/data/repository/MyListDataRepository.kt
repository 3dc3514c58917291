/*
 * Implements the My List repository over a remote data source and turns each HTTP call into an
 * ApiResult for the domain layer. Each operation first reads the current session token from the
 * session store, calls the data source with it, and then branches on whether the response
 * succeeded. For a failed response, the error body is parsed once and the status code picks a
 * typed domain error. Exceptions thrown during the call become network or default errors, so the
 * caller gets them as values. Listing also maps the wire entities into MyListCollectionItem
 * objects once the call has finished.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.AddToMyListEntity
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.MyListCollectionWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.MyListDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image2By3
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.MyListCollectionItem
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.repository.MyListRepository
import com.norrivan.domain.useCase.AddMyListParams
import com.norrivan.domain.useCase.MyListItemType
import java.io.IOException
import java.security.cert.CertPathValidatorException
import kotlinx.coroutines.flow.firstOrNull
import kotlin.math.roundToInt

/**
 * The class holds no state of its own beyond the two constructor dependencies, so its methods can
 * be called in any order and nothing carries over between calls.
 */
class MyListDataRepository(
    private val myListDataSource: MyListDataSource,
    private val sessionDataStore: SessionDataStore
) : MyListRepository {

    /**
     * Adds one item and returns Success(Unit) on a successful response. Otherwise the status code
     * or the thrown exception decides which error is returned.
     */
    override suspend fun add(addMyListParams: AddMyListParams): ApiResult<Unit> {
        // Only the first value from the token flow is used. If the flow emits null or completes
        // without a value, an empty string is sent as the token.
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The request always carries the id and the type's value, but enqueue is filled only
            // for the two types checked below.
            val entity = AddToMyListEntity(
                id = addMyListParams.id,
                type = addMyListParams.type.value,
                enqueue = if (addMyListParams.type == MyListItemType.EPISODE) {
                    // For an EPISODE item, enqueue repeats the type value, so type and enqueue
                    // both equal MyListItemType.EPISODE.value. SERIES works the same way, and any
                    // other type sends a null enqueue.
                    MyListItemType.EPISODE.value
                } else if (addMyListParams.type == MyListItemType.SERIES) {
                    MyListItemType.SERIES.value
                } else null
            )

            // An IOException or CertPathValidatorException from this call reaches the NetworkError
            // handlers at the end of the method instead of propagating.
            val response = myListDataSource.create(
                sessionToken = token,
                addToMyList = entity,
            )

            if (response.isSuccessful) {
                // A successful response with no body still counts as success, because the null
                // body is replaced by Unit.
                val body = response.body() ?: Unit

                ApiResult.Success(body)
            } else {
                val errorBody = response.errorBody()
                // string() consumes the error body, so it is read once here and the text is kept
                // for parsing. A missing error body leaves both jsonString and errorResponse null.
                val jsonString = errorBody?.string()
                // If parsing yields nothing, each branch below falls back to an empty message list
                // or null fields instead of failing.
                val errorResponse = jsonString?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                // 401 and 403 share one branch. For example, a 422 response yields
                // AccountMismatchError with the parsed messages and mapped field errors, while a
                // 500 falls through to the generic branch.
                val error = when (response.code()) {
                    401, 403 -> {
                        UnauthorizedError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    // A conflict keeps only the messages, and its field errors are not mapped.
                    409 -> {
                        ConflictError(
                            messages = errorResponse?.messages ?: emptyList(),
                        )
                    }
                    422 -> {
                        AccountMismatchError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    // Rate limiting keeps only the toast message and the recovery time from the
                    // parsed body, and either may be null. Messages and field errors are dropped.
                    429 -> {
                        TooManyRequestsError(
                            toastMessage = errorResponse?.toastMessage,
                            rateLimitRecoverTime = errorResponse?.rateLimitRecoverTime,
                        )
                    }
                    else -> {
                        // Only this fallback records the request URL and the numeric status code,
                        // both taken from the underlying raw response, for status codes outside
                        // the handled set.
                        ApiError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                            httpRequestBody = response.errorBody().toString(),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                }

                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            // Any other throwable becomes a DefaultError, and an exception with a null message is
            // reported as "Unknown error".
            ApiResult.Error(
                error = DefaultError(
                    message = throwable.message ?: "Unknown error"
                ),
            )
        }
    }

    /**
     * Removes several items with a single data source call that gets the whole id list. The status
     * and exception handling are the same as in add, so a change to one mapping has to be repeated
     * in the other two methods.
     */
    override suspend fun remove(myListItemsId: List<String>): ApiResult<Unit> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The id list is passed through as given, and nothing here stops the call when the
            // list is empty.
            val response = myListDataSource.delete(
                sessionToken = token,
                myListItemIds = myListItemsId
            )
            if (response.isSuccessful) {
                val body = response.body() ?: Unit
                ApiResult.Success(body)
            } else {
                val errorBody = response.errorBody()
                val jsonString = errorBody?.string()
                val errorResponse = jsonString?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                val error = when (response.code()) {
                    401, 403 -> {
                        UnauthorizedError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    409 -> {
                        ConflictError(
                            messages = errorResponse?.messages ?: emptyList(),
                        )
                    }
                    422 -> {
                        AccountMismatchError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    429 -> {
                        TooManyRequestsError(
                            toastMessage = errorResponse?.toastMessage,
                            rateLimitRecoverTime = errorResponse?.rateLimitRecoverTime,
                        )
                    }
                    else -> {
                        ApiError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                            httpRequestBody = response.errorBody().toString(),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            ApiResult.Error(
                error = DefaultError(
                    message = throwable.message ?: "Unknown error"
                ),
            )
        }
    }

    /**
     * Fetches one page of the list. On success, each queued entry becomes a MyListCollectionItem.
     * Missing image variants, years and playlistId become empty strings. Duration is divided by 60
     * and rounded to the nearest integer, so 5430 gives 90.5, which rounds to 91. Every item on
     * the page copies the same totalCount from the wrapper's meta.
     */
    override suspend fun get(page: Int, pageSize: Int?): ApiResult<List<MyListCollectionItem>> {
        val token = sessionDataStore.sessionToken.firstOrNull() ?: ""
        // Here the try expression is stored rather than returned, so the raw wrapper result can go
        // through the mapping step below. Its status table is the same as in add and remove.
        val response = try {
            // page is forwarded as given, and a null pageSize is passed on as null for per, which
            // leaves the page size to the data source.
            val response = myListDataSource.get(
                sessionToken = token,
                page = page,
                per = pageSize
            )
            if (response.isSuccessful) {
                val body = response.body() ?: Unit as MyListCollectionWrapper
                ApiResult.Success(body)
            } else {
                val errorBody = response.errorBody()
                val jsonString = errorBody?.string()
                val errorResponse = jsonString?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                val error = when (response.code()) {
                    401, 403 -> {
                        UnauthorizedError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    409 -> {
                        ConflictError(
                            messages = errorResponse?.messages ?: emptyList(),
                        )
                    }
                    422 -> {
                        AccountMismatchError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                        )
                    }
                    429 -> {
                        TooManyRequestsError(
                            toastMessage = errorResponse?.toastMessage,
                            rateLimitRecoverTime = errorResponse?.rateLimitRecoverTime,
                        )
                    }
                    else -> {
                        ApiError(
                            messages = errorResponse?.messages ?: emptyList(),
                            errors = ErrorEntityToErrorMapper.map(errorResponse?.errors),
                            httpRequestBody = response.errorBody().toString(),
                            httpRequestUrl = response.raw().request.url.toString(),
                            httpResponseCode = response.code(),
                        )
                    }
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            ApiResult.Error(
                error = DefaultError(
                    message = throwable.message ?: "Unknown error"
                ),
            )
        }
        // Mapping runs after the try block. When valueOf rejects a type with no matching
        // CollectionItemType, the result is an ApiResult.Error instead. Only a Success result
        // is mapped.
        return try { response.mapToDomainEntity { item ->
            item.queue.items.map { entity ->
                MyListCollectionItem(
                    id = entity.content.id,
                    type = CollectionItemType.valueOf(entity.type.uppercase()),
                    title = entity.content.title,
                    images = Images(
                        storyArt = StoryArt(
                            blur = Blur(
                                image16By9 = Image16By9(
                                    large = entity.content.images.storyArt._16_9?.variants?.blur?.large ?: "",
                                )
                            )
                        ),
                        poster = Poster(
                            image16By9 = Image16By9(
                                medium = entity.content.images.poster._16_9?.medium ?: "",
                            ),
                            image2By3 = Image2By3(
                                medium = entity.content.images.poster._2_3?.medium ?: ""
                            ),
                        ),
                    ),
                    releaseYear = entity.content.releaseYear,
                    years = entity.content.years ?: "",
                    rating = entity.content.mpaaRating,
                    duration = (entity.content.duration / 60.0).roundToInt(),
                    playlistId = entity.content.playlistId ?: "",
                    totalCount = item.meta.totalCount,
                )
            }
        } } catch (e: IllegalArgumentException) {
            // valueOf receives the entity type in upper case, so "series" is looked up as
            // "SERIES". A name with no matching constant throws IllegalArgumentException, which
            // ends here with the exception text as the message. One unknown item therefore fails
            // the whole page rather than being skipped.
            ApiResult.Error(error = DefaultError(message = e.message ?: "Unknown error"))
        }
    }

}
