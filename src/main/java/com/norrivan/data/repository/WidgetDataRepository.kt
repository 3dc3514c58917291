/*
 * Fetches one widget by id through the data source and turns the HTTP outcome into an ApiResult of
 * a domain WidgetItem. getWidget reads the stored session token, makes the request, and converts a
 * failed response or a thrown exception into a typed error. A successful wrapper is handed to
 * mapToDomainEntity with a lambda that picks a mapper by template name. The private mappers and
 * the content-type lookup only shape data that has already been fetched.
 */
package com.norrivan.data.repository

import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity
import com.norrivan.data.entity.WidgetWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.WidgetDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.BannerWidget
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.Destination
import com.norrivan.domain.model.DestinationContentType
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.PromotionalWidget
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.WidgetItem
import com.norrivan.domain.model.WidgetTemplateType
import com.norrivan.domain.model.toWidgetTemplate
import com.norrivan.domain.repository.WidgetRepository
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.security.cert.CertPathValidatorException

/**
 * WidgetDataRepository is responsible for handling data operations related to widgets.
 * It provides a way to get widgets from the data source, wrapping the result in an ApiResult type.
 *
 * @property sessionDataStore An instance of SessionDataStore that provides access to stored session data.
 * @property widgetDataSource An instance of WidgetDataSource that handles API requests related to widgets.
 */
class WidgetDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val widgetDataSource: WidgetDataSource,
) : WidgetRepository {
    override suspend fun getWidget(id: String) : ApiResult<WidgetItem> {
        // Only the first value of the token flow is used; a missing or null value becomes an empty
        // string, and the request is still sent with it.
        val sessionToken = sessionDataStore.sessionToken.firstOrNull().orEmpty()
        // The try covers the request, reading the error body and building the error, so a failure
        // in any of these steps ends up as an ApiResult.Error.
        val result : ApiResult<WidgetWrapper> = try {
            val apiResult = widgetDataSource.getWidget(
                sessionToken,
                id
            )

            if (apiResult.isSuccessful) {
                val widget = apiResult.body() ?: Unit as WidgetWrapper
                ApiResult.Success(widget)
            } else {
                // The error body is read as a string once and parsed; with no body,
                // errorResponseEntity stays null and every field below falls back to an empty list
                // or null.
                val errorResponseEntity = apiResult.errorBody()
                    ?.string()
                    ?.let {
                        ErrorResponseEntity.run { it.toErrorResponseEntity() }
                    }

                // The status code alone picks the error type, and 401 and 403 both give
                // UnauthorizedError.
                val errorResponse = when (apiResult.code()) {
                    STATUS_401_UNAUTHORIZED, STATUS_403_FORBIDDEN -> UnauthorizedError(
                        messages = errorResponseEntity?.messages
                            ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(
                            errorResponseEntity?.errors
                        )
                    )

                    // A conflict keeps only the messages and drops the field errors.
                    STATUS_409_CONFLICT -> ConflictError(
                        messages = errorResponseEntity?.messages ?: emptyList()
                    )

                    STATUS_422_ACCOUNT_MISMATCH -> AccountMismatchError(
                        messages = errorResponseEntity?.messages ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(
                            errorResponseEntity?.errors
                        )
                    )

                    // A rate limit carries the toast text and recovery time instead of messages,
                    // both null when the body could not be parsed.
                    STATUS_429_RATE_LIMITED -> TooManyRequestsError(
                        toastMessage = errorResponseEntity?.toastMessage,
                        rateLimitRecoverTime = errorResponseEntity?.rateLimitRecoverTime
                    )

                    else -> ApiError(
                        messages = errorResponseEntity?.messages
                            ?: emptyList(),
                        errors = ErrorEntityToErrorMapper.map(
                            errorResponseEntity?.errors
                        ),
                        httpRequestUrl = apiResult.raw().request.url.toString(),
                        httpRequestBody = apiResult.errorBody().toString(),
                        httpResponseCode = apiResult.code()
                    )
                }

                // Any non-successful code reaches this line; codes not listed above fall to
                // ApiError, which also records the request URL and the response code.
                ApiResult.Error(errorResponse)
            }
        } catch (e: IOException) {
            // I/O failures such as a lost connection map to NetworkError with no details.
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            // A failed certificate path check is also reported as a plain NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Any other throwable becomes DefaultError with its message, or "Unknown error" when
            // the message is null.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }

        // The lambda runs outside the try above, so the UnsupportedOperationException for an
        // unknown template is not caught here.
        return mapToDomainEntity(result) {
            when (it.widget.templateName.toWidgetTemplate()) {
                // Both promotional template types share one mapper and produce the same
                // PromotionalWidget shape.
                WidgetTemplateType.PROMOTIONAL_WIDGET, WidgetTemplateType.PROMOTIONAL_TEMPLATE_V2 -> toPromotionalWidget(it)
                WidgetTemplateType.BANNER_WIDGET -> toBannerWidget(it)
                else -> throw UnsupportedOperationException("Widget template ${it.widget.templateName} not supported.")
            }
        }
    }

    /**
     * The 3:4 image becomes the mobile URL and the 16:6 image the tablet URL.
     */
    private fun toPromotionalWidget(widgetWrapper: WidgetWrapper) = PromotionalWidget(
        id = widgetWrapper.widget.id,
        key = widgetWrapper.widget.key,
        templateName = widgetWrapper.widget.templateName,
        promoMessage = widgetWrapper.widget.elements.promoMessage.value,
        header = widgetWrapper.widget.elements.header.value,
        subtext = widgetWrapper.widget.elements.subtext.value,
        ctaText = widgetWrapper.widget.elements.cta.value,
        mobileImageUrl = widgetWrapper.widget.images.image3By4.value,
        tabletImageUrl = widgetWrapper.widget.images.image16By6.value,
        destination = Destination(
            id = widgetWrapper.widget.elements.destinationType.id,
            contentType = widgetWrapper.widget.elements.destinationType.contentType.uppercase()
                .buildDestinationContentType(),
            shortName = widgetWrapper.widget.elements.destinationType.shortName
        )
    )

    /**
     * The mobile and desktop 16:6 images fill the mobile and tablet URLs.
     */
    private fun toBannerWidget(widgetWrapper: WidgetWrapper) = BannerWidget(
        id = widgetWrapper.widget.id,
        key = widgetWrapper.widget.key,
        templateName = widgetWrapper.widget.templateName,
        title = widgetWrapper.widget.elements.title.value,
        ctaText = widgetWrapper.widget.elements.cta.value,
        mobileImageUrl = widgetWrapper.widget.images.image16by6Mobile.value,
        tabletImageUrl = widgetWrapper.widget.images.image16by6Desktop.value,
        destination = Destination(
            id = widgetWrapper.widget.elements.destinationType.id,
            contentType = widgetWrapper.widget.elements.destinationType.contentType.uppercase()
                .buildDestinationContentType(),
            shortName = widgetWrapper.widget.elements.destinationType.shortName
        )
    )

    /**
     * The receiver is uppercased before this call, so "promo" is looked up as "PROMO". Each
     * entry's toString is compared with it, and the first match is resolved with valueOf. A string
     * that matches no entry, including an empty one, gives UNKNOWN rather than an exception.
     */
    private fun String.buildDestinationContentType(): DestinationContentType {
        DestinationContentType.entries.forEach {
            if (it.toString() == this) return DestinationContentType.valueOf(this)
        }
        return DestinationContentType.UNKNOWN
    }
}

/**
 * These codes are file-private and only used by the status mapping in getWidget.
 */
private const val STATUS_401_UNAUTHORIZED = 401
private const val STATUS_403_FORBIDDEN = 403
private const val STATUS_409_CONFLICT = 409
private const val STATUS_422_ACCOUNT_MISMATCH = 422
private const val STATUS_429_RATE_LIMITED = 429
