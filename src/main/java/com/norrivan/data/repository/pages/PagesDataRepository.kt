/*
 * Fetches the series and movies pages for the current session and turns each into a list of
 * collection entries that the UI can render. Each public method reads the session token once,
 * calls the data source, and maps the HTTP outcome to an ApiResult, with error codes becoming
 * typed domain errors and exceptions becoming network or default errors. On success, only widgets
 * that use the V3 collection carousel template and point at a collection with an id are kept, each
 * with per-device display settings. The two methods repeat the same steps and differ only in which
 * page and which domain type they use.
 */
package com.norrivan.data.repository.pages

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.MoviesPageEntityWrapper
import com.norrivan.data.entity.SeriesPageEntityWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.entity.mapper.toCollectionItemType
import com.norrivan.data.source.PagesDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.CollectionItemType
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.DeviceDisplayConfiguration
import com.norrivan.domain.model.DisplayConfiguration
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WidgetTemplateType
import com.norrivan.domain.model.toDisplayType
import com.norrivan.domain.model.toImageType
import com.norrivan.domain.model.toWidgetTemplate
import com.norrivan.domain.model.pages.MoviesPageCollection
import com.norrivan.domain.model.pages.SeriesPageCollection
import com.norrivan.domain.repository.pages.PagesRepository
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * Holds no state of its own beyond the two injected collaborators, so both page methods can be
 * called in any order and repeatedly.
 */
class PagesDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val pagesDataSource: PagesDataSource
) : PagesRepository {

    /**
     * Returns either every qualifying collection on the series page, in widget order, or a single
     * error describing why the page could not be loaded.
     */
    override suspend fun getSeriesPage(): ApiResult<List<SeriesPageCollection>> {
        // Takes only the first value the token flow emits; when the flow is empty or emits null,
        // an empty string is passed to the data source instead.
        val token = sessionDataStore.sessionToken.firstOrNull().orEmpty()

        val data: ApiResult<SeriesPageEntityWrapper> = try {
            val response = pagesDataSource.getSeriesPage(token)
            // Only 2xx responses reach the success branch; every other status is turned into an
            // error below.
            if (response.isSuccessful) {
                // An empty body fails this cast and is reported as a DefaultError below
                ApiResult.Success(response.body() ?: Unit as SeriesPageEntityWrapper)
            } else {
                // The error body is read as a string once and parsed; if there is no error body,
                // data stays null and every error below is built from empty messages and null
                // details.
                val data = response.errorBody()?.string()?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                // Status codes map to typed errors, for example 401 or 403 to UnauthorizedError,
                // 409 to ConflictError and 422 to AccountMismatchError. Any unlisted code, such as
                // 500, becomes an ApiError that also records the request URL and the status code.
                val error = when (response.code()) {
                    401, 403 -> UnauthorizedError(data?.messages.orEmpty(), ErrorEntityToErrorMapper.map(data?.errors))
                    409 -> ConflictError(data?.messages.orEmpty())
                    422 -> AccountMismatchError(data?.messages.orEmpty(), ErrorEntityToErrorMapper.map(data?.errors))
                    // Unlike the other cases, this one carries the toast text and recover time
                    // from the body rather than its message list.
                    429 -> TooManyRequestsError(data?.toastMessage, data?.rateLimitRecoverTime)
                    else -> ApiError(
                        messages = data?.messages.orEmpty(),
                        errors = ErrorEntityToErrorMapper.map(data?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = response.code()
                    )
                }
                // Non-2xx statuses never throw here; they become an Error result just as
                // exceptions do.
                ApiResult.Error(error)
            }
        } catch (_: IOException) {
            // Connection failures and timeouts surface as IOException and are reported as a
            // NetworkError without any message.
            ApiResult.Error(NetworkError())
        } catch (_: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so it needs its own clause to be
            // reported as a network problem rather than falling through to DefaultError.
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            // This clause catches everything left over, including the failed cast on an empty
            // success body; it uses the exception message, or a fixed text when there is none.
            ApiResult.Error(DefaultError(throwable.message ?: "Unknown error"))
        }

        // The lambda receives the wrapper from a successful result and builds the domain list from
        // it.
        return data.mapToDomainEntity { entityWrapper ->
            buildList {
                // A null widget list yields an empty list rather than an error, and each widget
                // that passes the checks below adds exactly one entry, so duplicate ids give
                // duplicate entries.
                entityWrapper.page.widgets?.forEach { widget ->
                    val template = widget?.templateName.toWidgetTemplate()

                    // A null widget gives a null template name, which cannot equal this template,
                    // so null widgets are skipped here or at the next check.
                    if (template == WidgetTemplateType.COLLECTION_CAROUSEL_V3) {
                        // The content type is uppercased before the lookup, so for example
                        // "collection" and "Collection" both reach the lookup as "COLLECTION".
                        val itemType = widget?.elements?.collection?.contentType
                            ?.uppercase()
                            ?.toCollectionItemType()

                        // Reaching this branch proves that widget, elements and collection were
                        // all non-null, which is why the next line reads them without safe calls.
                        if (itemType == CollectionItemType.COLLECTION) {
                            // The collection id becomes the entry's short name.
                            val collectionId = widget.elements.collection.id

                            // Null and empty ids are dropped, because the id is the only key the
                            // entry has.
                            if (!collectionId.isNullOrEmpty()) {
                                val element = widget.elements

                                val phoneImageTypeConfig = element.phoneImageType
                                val phoneDisplayTypeConfig = element.phoneDisplayType
                                val tabletImageTypeConfig = element.tabletImageType
                                val tabletDisplayTypeConfig = element.tabletDisplayType
                                val tvImageTypeConfig = element.tvImageType
                                val tvDisplayTypeConfig = element.tvDisplayType

                                // Each device gets its own image and display type, taken from
                                // optional element settings; a missing setting passes null into
                                // the conversion functions.
                                val displayConfiguration = DisplayConfiguration(
                                    phone = DeviceDisplayConfiguration(
                                        imageType = phoneImageTypeConfig?.value.toImageType(),
                                        displayType = phoneDisplayTypeConfig?.value.toDisplayType(),
                                    ),
                                    tablet = DeviceDisplayConfiguration(
                                        imageType = tabletImageTypeConfig?.value.toImageType(),
                                        displayType = tabletDisplayTypeConfig?.value.toDisplayType(),
                                    ),
                                    tv = DeviceDisplayConfiguration(
                                        imageType = tvImageTypeConfig?.value.toImageType(),
                                        displayType = tvDisplayTypeConfig?.value.toDisplayType(),
                                    )
                                )
                                // Entries are appended in the order the widgets appear on the
                                // page.
                                add(
                                    SeriesPageCollection(
                                        shortName = collectionId,
                                        displayConfiguration = displayConfiguration
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the qualifying collections on the movies page, or one error, and works just like
     * getSeriesPage.
     */
    override suspend fun getMoviesPage(): ApiResult<List<MoviesPageCollection>> {
        // Reads the session token the same way as the series method, so an absent token is also
        // sent as an empty string here.
        val token = sessionDataStore.sessionToken.firstOrNull().orEmpty()

        val data: ApiResult<MoviesPageEntityWrapper> = try {
            val response = pagesDataSource.getMoviesPage(token)
            if (response.isSuccessful) {
                // An empty body fails this cast and is reported as a DefaultError below
                ApiResult.Success(response.body() ?: Unit as MoviesPageEntityWrapper)
            } else {
                // Parsing and the status-code mapping below match the series method exactly, so
                // any change to error handling has to be made in both places.
                val data = response.errorBody()?.string()?.let { ErrorResponseEntity.run { it.toErrorResponseEntity() } }
                val error = when (response.code()) {
                    401, 403 -> UnauthorizedError(data?.messages.orEmpty(), ErrorEntityToErrorMapper.map(data?.errors))
                    409 -> ConflictError(data?.messages.orEmpty())
                    422 -> AccountMismatchError(data?.messages.orEmpty(), ErrorEntityToErrorMapper.map(data?.errors))
                    429 -> TooManyRequestsError(data?.toastMessage, data?.rateLimitRecoverTime)
                    else -> ApiError(
                        messages = data?.messages.orEmpty(),
                        errors = ErrorEntityToErrorMapper.map(data?.errors),
                        httpRequestUrl = response.raw().request.url.toString(),
                        httpRequestBody = response.errorBody().toString(),
                        httpResponseCode = response.code()
                    )
                }
                ApiResult.Error(error)
            }
        } catch (_: IOException) {
            ApiResult.Error(NetworkError())
        } catch (_: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (throwable: Throwable) {
            ApiResult.Error(DefaultError(throwable.message ?: "Unknown error"))
        }

        // The filtering rules are the same as for the series page: V3 carousel template,
        // COLLECTION content type and a non-empty id.
        return data.mapToDomainEntity { entityWrapper ->
            buildList {
                // As with the series page, a null widget list gives an empty list, and widget
                // order is kept.
                entityWrapper.page.widgets?.forEach { widget ->
                    val template = widget?.templateName.toWidgetTemplate()

                    if (template == WidgetTemplateType.COLLECTION_CAROUSEL_V3) {
                        val itemType = widget?.elements?.collection?.contentType
                            ?.uppercase()
                            ?.toCollectionItemType()

                        // A match here means the whole chain from widget to collection is
                        // non-null, so the id can be read directly.
                        if (itemType == CollectionItemType.COLLECTION) {
                            val collectionId = widget.elements.collection.id

                            if (!collectionId.isNullOrEmpty()) {
                                val element = widget.elements

                                val phoneImageTypeConfig = element.phoneImageType
                                val phoneDisplayTypeConfig = element.phoneDisplayType
                                val tabletImageTypeConfig = element.tabletImageType
                                val tabletDisplayTypeConfig = element.tabletDisplayType
                                val tvImageTypeConfig = element.tvImageType
                                val tvDisplayTypeConfig = element.tvDisplayType

                                val displayConfiguration = DisplayConfiguration(
                                    phone = DeviceDisplayConfiguration(
                                        imageType = phoneImageTypeConfig?.value.toImageType(),
                                        displayType = phoneDisplayTypeConfig?.value.toDisplayType(),
                                    ),
                                    tablet = DeviceDisplayConfiguration(
                                        imageType = tabletImageTypeConfig?.value.toImageType(),
                                        displayType = tabletDisplayTypeConfig?.value.toDisplayType(),
                                    ),
                                    tv = DeviceDisplayConfiguration(
                                        imageType = tvImageTypeConfig?.value.toImageType(),
                                        displayType = tvDisplayTypeConfig?.value.toDisplayType(),
                                    )
                                )
                                // Builds a MoviesPageCollection from the same short name and
                                // display settings that the series method uses.
                                add(
                                    MoviesPageCollection(
                                        shortName = collectionId,
                                        displayConfiguration = displayConfiguration
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
