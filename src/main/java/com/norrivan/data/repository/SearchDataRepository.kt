/*
 * Fetches search results, genre movie listings and top searches from a remote data source and
 * turns them into domain models. Each public method follows the same path. It reads the session
 * token once, calls the matching SearchDataSource method, and wraps a successful body in
 * ApiResult.Success. A failed HTTP status becomes a typed error, and a thrown exception becomes
 * NetworkError or DefaultError. Finally the result goes to mapToDomainEntity with a lambda that
 * builds the domain objects. The private buildItemType is shared by the mappings to turn a raw
 * type string into a CollectionItemType, and no state is kept between calls beyond the two
 * injected dependencies.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.SearchDataEntity
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.entity.search.TopSearchesCollectionWrapper
import com.norrivan.data.source.SearchDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.Blur
import com.norrivan.domain.model.Collection
import com.norrivan.domain.model.CollectionItem
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DeviceDisplayConfiguration
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.DisplayType
import com.norrivan.domain.model.Image16By9
import com.norrivan.domain.model.Image2By3
import com.norrivan.domain.model.Image4By3
import com.norrivan.domain.model.ImageType
import com.norrivan.domain.model.Images
import com.norrivan.domain.model.MovieCollectionItem
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.Poster
import com.norrivan.domain.model.StoryArt
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WidgetTemplateType
import com.norrivan.domain.model.search.TopSearchesItem
import com.norrivan.domain.repository.SearchRepository
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * Holds no mutable fields, so each call reads the current token from SessionDataStore and a token
 * change is seen by the next request.
 */
class SearchDataRepository(
    private val searchDataSource: SearchDataSource,
    private val sessionDataStore: SessionDataStore
) : SearchRepository {
    /**
     * Returns one synthetic Collection with id 0, fixed short name and title, and a description
     * built from the term; for example, the term "space" gives "Results for space".
     */
    override suspend fun get(
        searchParams: SearchRepository.SearchParams
    ): ApiResult<Collection> {
        // firstOrNull takes only the first value the flow emits and stops collecting; if the flow
        // ends without emitting, or emits null, an empty token is sent.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""

        val result = try {
            // supportedTypes is joined with commas, so ["movie", "series"] becomes "movie,series"
            // and an empty list sends an empty string; term, page, per and genre pass through
            // unchanged.
            val response = searchDataSource.search(
                sessionToken = sessionToken,
                term = searchParams.term,
                page = searchParams.page,
                per = searchParams.per,
                types = searchParams.supportedTypes.joinToString(","),
                genre = searchParams.genre
            )

            // isSuccessful covers status codes 200 to 299; any other code goes to the error
            // branch, even if a body was returned.
            if (response.isSuccessful) {
                ApiResult.Success(
                    // A missing body fails this cast and is reported as a DefaultError below
                    response.body() ?: Unit as SearchDataEntity
                )
            } else {
                // The error body text is read once here and parsed; if there is no error body,
                // rawError stays null and every field below falls back to an empty list or null.
                val errorBody = response.errorBody()?.string()
                val rawError = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // The status code picks the error type, so a maintainer adding a code must keep
                // the same order in all three methods. For example, 403 becomes UnauthorizedError,
                // while 500 falls to ApiError with httpResponseCode 500 and the request URL.
                val error = when (response.code()) {
                    // 422 keeps both the server messages and the mapped field errors.
                    422 -> AccountMismatchError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    // 401 and 403 are reported as the same error type, so callers cannot tell them
                    // apart from this result.
                    401, 403 -> UnauthorizedError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    // A conflict keeps only the messages; any field errors in the body are
                    // dropped.
                    409 -> ConflictError(
                        messages = rawError?.messages ?: listOf()
                    )

                    // The rate-limit error carries only the toast text and recovery time, which
                    // are both null when the body had no parsed error.
                    429 -> TooManyRequestsError(
                        toastMessage = rawError?.toastMessage,
                        rateLimitRecoverTime = rawError?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors),
                        messages = rawError?.messages ?: listOf(),
                        httpRequestBody = response.errorBody().toString(),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpResponseCode = response.code()
                    )
                }
                // Every non-2xx status ends here as ApiResult.Error, so the mapping lambda further
                // down only sees successful bodies if mapToDomainEntity applies it to Success
                // alone.
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            // IOException covers connection failures and timeouts raised while the request runs or
            // while the error body is read.
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so without this branch a
            // certificate failure would be reported as a DefaultError instead of a NetworkError.
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            // Any other throwable, including the cast failure on a missing success body, becomes a
            // DefaultError with the exception message or "Unknown error".
            ApiResult.Error(
                DefaultError(
                    message = throwable.message ?: "Unknown error"
                )
            )
        }
        // Phones get STORY_ART images and TV and tablet get POSTER images, all with
        // DisplayType.UNIVERSAL. Items keep the order of response.data.items. Missing image URLs,
        // years and deep links become empty strings, and the item type comes from buildItemType on
        // the uppercased raw type.
        return result.mapToDomainEntity { response ->
            Collection(
                id = 0,
                shortName = "search_short_name",
                title = "Search Results",
                description = "Results for ${searchParams.term}",
                displayConfiguration = DisplayConfiguration(
                    phone = DeviceDisplayConfiguration(
                        imageType = ImageType.STORY_ART,
                        displayType = DisplayType.UNIVERSAL
                    ),
                    tv = DeviceDisplayConfiguration(
                        imageType = ImageType.POSTER,
                        displayType = DisplayType.UNIVERSAL
                    ),
                    tablet = DeviceDisplayConfiguration(
                        imageType = ImageType.POSTER,
                        displayType = DisplayType.UNIVERSAL
                    )
                ),
                image = "",
                items = response.data.items.map { searchItem ->
                    CollectionItem(
                        id = searchItem.content.id,
                        title = searchItem.content.title,
                        WidgetTemplateType.UNKNOWN,
                        listOf(),
                        buildItemType(searchItem.type?.uppercase()),
                        CollectionItemType.UNKNOWN,
                        images = Images(
                            storyArt = StoryArt(
                                image16By9 = Image16By9(
                                    medium = searchItem.content.images.storyArt._16_9?.medium
                                        ?: "",
                                ),
                                blur = Blur(
                                    image16By9 = Image16By9(
                                        large = searchItem.content.images.storyArt._16_9?.variants?.blur?.large
                                            ?: ""
                                    )
                                )
                            ),
                            poster = Poster(
                                image16By9 = Image16By9(
                                    medium = searchItem.content.images.poster._16_9?.medium ?: ""
                                ),
                                image2By3 = Image2By3(
                                    medium = searchItem.content.images.poster._2_3?.medium ?: ""
                                ),
                                image4By3 = Image4By3(
                                    medium = searchItem.content.images.poster._4_3?.medium ?: ""
                                )
                            )
                        ),
                        synopsis = searchItem.content.synopsis,
                        releaseYear = searchItem.content.releaseYear,
                        years = searchItem.content.years ?: "",
                        duration = searchItem.content.duration,
                        rating = searchItem.content.mpaaRating,
                        playlistId = searchItem.content.playlistId,
                        playDeepLink = searchItem.content.deepLinks?.universal?.play ?: ""
                    )
                },
                errorMessage = response.errorMessage ?: ""
            )
        }
    }

    /**
     * Same request and error handling as get, but no term is sent. The body is flattened into a
     * list of MovieCollectionItem holding only a 4:3 story art, a blurred 16:9 story art and a
     * 16:9 poster.
     */
    override suspend fun getMovies(searchParams: SearchRepository.SearchParams): ApiResult<List<MovieCollectionItem>> {
        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""

        // Error handling here is the same as in get, so a change to status mapping or exception
        // handling must be made in every method.
        val result = try {
            val response = searchDataSource.getMovies(
                sessionToken = sessionToken,
                page = searchParams.page,
                per = searchParams.per,
                types = searchParams.supportedTypes.joinToString(","),
                genre = searchParams.genre
            )

            if (response.isSuccessful) {
                ApiResult.Success(
                    // A missing body fails this cast and is reported as a DefaultError below
                    response.body() ?: Unit as SearchDataEntity
                )
            } else {
                val errorBody = response.errorBody()?.string()
                val rawError = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // Status codes map to the same error types as in get: 422, 401/403, 409 and 429,
                // with everything else becoming ApiError.
                val error = when (response.code()) {
                    422 -> AccountMismatchError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    401, 403 -> UnauthorizedError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    409 -> ConflictError(
                        messages = rawError?.messages ?: listOf()
                    )

                    429 -> TooManyRequestsError(
                        toastMessage = rawError?.toastMessage,
                        rateLimitRecoverTime = rawError?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors),
                        messages = rawError?.messages ?: listOf(),
                        httpRequestBody = response.errorBody().toString(),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpResponseCode = response.code()
                    )
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            ApiResult.Error(
                DefaultError(
                    message = throwable.message ?: "Unknown error"
                )
            )
        }

        // Each search item becomes one MovieCollectionItem in the same order, and a missing image
        // URL is stored as an empty string.
        return result.mapToDomainEntity { response ->
            response.data.items.map { searchItem ->
                MovieCollectionItem(
                    id = searchItem.content.id,
                    playlistId = searchItem.content.playlistId,
                    title = searchItem.content.title,
                    images = Images(
                        storyArt = StoryArt(
                            image4By3 = Image4By3(
                                medium = searchItem.content.images.storyArt._4_3?.medium ?: ""
                            ),
                            blur = Blur(
                                image16By9 = Image16By9(
                                    large = searchItem.content.images.storyArt._16_9?.variants?.blur?.large
                                        ?: ""
                                )
                            )
                        ),
                        poster = Poster(
                            image16By9 = Image16By9(
                                medium = searchItem.content.images.poster._16_9?.medium ?: ""
                            )
                        )
                    )
                )
            }
        }
    }

    /**
     * pageSize is sent as the source's per parameter; no term, genre or type filter is used for
     * top searches.
     */
    override suspend fun getTopSearches(
        page: Int,
        pageSize: Int
    ): ApiResult<List<TopSearchesItem>> {

        val sessionToken = sessionDataStore.sessionToken.firstOrNull() ?: ""

        val result = try {
            val response = searchDataSource.getTopSearches(
                sessionToken = sessionToken,
                page = page,
                per = pageSize
            )

            // The success body here is a TopSearchesCollectionWrapper, not a SearchDataEntity, so
            // the mapping below reads collection.items instead of data.items.
            if (response.isSuccessful) {
                ApiResult.Success(
                    // A missing body fails this cast and is reported as a DefaultError below
                    response.body() ?: Unit as TopSearchesCollectionWrapper
                )
            } else {
                // The error body is parsed the same way as in get, and a missing body leaves
                // rawError null.
                val errorBody = response.errorBody()?.string()
                val rawError = errorBody?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }

                // Same status mapping as in get.
                val error = when (response.code()) {
                    422 -> AccountMismatchError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    401, 403 -> UnauthorizedError(
                        messages = rawError?.messages ?: listOf(),
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors)
                    )

                    409 -> ConflictError(
                        messages = rawError?.messages ?: listOf()
                    )

                    429 -> TooManyRequestsError(
                        toastMessage = rawError?.toastMessage,
                        rateLimitRecoverTime = rawError?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        errors = ErrorEntityToErrorMapper.map(rawError?.errors),
                        messages = rawError?.messages ?: listOf(),
                        httpRequestBody = response.errorBody().toString(),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpResponseCode = response.code()
                    )
                }
                ApiResult.Error(error)
            }
        } catch (e: IOException) {
            // Network and certificate failures are reported the same way as in the other two
            // methods.
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            ApiResult.Error(
                DefaultError(
                    message = throwable.message ?: "Unknown error"
                )
            )
        }
        // Every field is read null-safely, so an item with null content still produces a
        // TopSearchesItem with empty id, title, playlistId and image URLs. A null item list gives
        // an empty list. Each item copies the wrapper's collection title, or an empty string if it
        // has none.
        return result.mapToDomainEntity { collectionWrapper ->
            collectionWrapper.collection.items?.map { item ->
                TopSearchesItem(
                    id = item.content?.id ?: "",
                    title = item.content?.title ?: "",
                    playlistId = item.content?.playlistId ?: "",
                    images = Images(
                        storyArt = StoryArt(
                            blur = Blur(image16By9 = Image16By9(large = item.content?.images?.storyArt?._16_9?.variants?.blur?.large ?: ""))
                        ),
                        poster = Poster(
                            image4By3 = Image4By3(medium = item.content?.images?.poster?._4_3?.medium ?: ""),
                            image2By3 = Image2By3(medium = item.content?.images?.poster?._2_3?.medium ?: "")
                        ),
                    ),
                    type = buildItemType(item.type?.uppercase()),
                    collectionTitle = collectionWrapper.collection.title ?: ""
                )
            } ?: listOf()
        }
    }

    /**
     * Turns a raw type string into a CollectionItemType by matching it against each entry's string
     * form. The match is case-sensitive, which is why callers uppercase first: "movie" becomes
     * "MOVIE" and matches only if an entry prints as "MOVIE".
     */
    private fun buildItemType(itemType: String?): CollectionItemType {
        // A null itemType matches no entry, so it falls to UNKNOWN and the cast below cannot see
        // null.
        return if (CollectionItemType.entries.any { it.toString() == itemType }) {
            // valueOf looks the entry up by its declared name.
            CollectionItemType.valueOf(itemType as String)
        } else {
            // Unrecognised or missing types map to UNKNOWN rather than throwing, so new server
            // types do not break the mapping.
            CollectionItemType.UNKNOWN
        }
    }
}
