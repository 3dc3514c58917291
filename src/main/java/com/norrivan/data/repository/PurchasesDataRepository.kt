/*
 * Turns purchase and subscription calls into ApiResult values for the domain layer, using two back
 * ends: REST calls through purchaseDataSource and GraphQL calls through epixApolloClient. REST
 * methods read the session token first, branch on the PurchaseParams subtype, send the request,
 * and turn the HTTP status and parsed error body into a typed domain error. Transport failures
 * become NetworkError and any other throwable becomes DefaultError. GraphQL methods build a query
 * or mutation and map the generated response types to domain models in mapToDomainEntity. The
 * class keeps no state between calls, so methods can be called in any order.
 */
package com.norrivan.data.repository

import com.norrivan.data.EpixApolloClient
import com.norrivan.data.dataStore.SessionDataStore
import com.norrivan.data.entity.ErrorResponseEntity.Companion.toErrorResponseEntity
import com.norrivan.data.entity.RestorablePurchaseStatusEntityWrapper
import com.norrivan.data.entity.mapper.ErrorEntityToErrorMapper
import com.norrivan.data.source.PurchasesDataSource
import com.norrivan.domain.ApiResult
import com.norrivan.domain.mapToDomainEntity
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.AlternativePlan
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ChangePlanData
import com.norrivan.domain.model.ChangePlanNotSupported
import com.norrivan.domain.model.ChangePlanType
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.CurrentPlan
import com.norrivan.domain.model.DefaultError
import com.norrivan.domain.model.NetworkError
import com.norrivan.domain.model.Plan
import com.norrivan.domain.model.Product
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.model.StatusMessage
import com.norrivan.domain.model.SubscriptionAction
import com.norrivan.domain.model.SubscriptionActionType
import com.norrivan.domain.model.SubscriptionFieldData
import com.norrivan.domain.model.TooManyRequestsError
import com.norrivan.domain.model.UnauthorizedError
import com.norrivan.domain.model.UserSubscriptionStatus
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.AmazonPurchasesParams
import com.norrivan.domain.useCase.GoogleDeferredPurchaseParams
import com.norrivan.domain.useCase.GooglePurchaseParams
import com.norrivan.domain.useCase.PurchaseParams
import com.norrivan.epix.now.ChangePlanQuery
import com.norrivan.epix.now.UnlinkProviderMutation
import com.norrivan.epix.now.UserSubscriptionQuery
import com.norrivan.epix.now.fragment.PlanSelection
import com.norrivan.epix.now.type.ChangePlanDirectionEnum
import com.norrivan.epix.now.type.SubscriptionActionTypeEnum
import kotlinx.coroutines.flow.firstOrNull
import java.io.IOException
import java.net.HttpURLConnection
import java.security.cert.CertPathValidatorException

/**
 * Holds only its three collaborators: sessionDataStore supplies the session token, read again on
 * every REST call, purchaseDataSource performs the REST requests, and epixApolloClient runs the
 * GraphQL operations.
 */
internal class PurchasesDataRepository(
    private val sessionDataStore: SessionDataStore,
    private val purchaseDataSource: PurchasesDataSource,
    private val epixApolloClient: EpixApolloClient
) : PurchasesRepository {

    /**
     * Reports a store purchase to the back end and returns Success(Unit) or a typed error; the
     * status-code table below is repeated, with identical mappings, in the other three REST
     * methods.
     */
    override suspend fun acknowledgePurchase(purchaseParams: PurchaseParams): ApiResult<Unit> {
        // firstOrNull takes only the current token from the flow; if the flow ends without
        // emitting, or emits null, an empty string is sent instead.
        val sessionToken: String = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // Only Google and Amazon params have an endpoint; for any other subtype the else
            // branch returns from the function at once, so no request is made.
            val response = when (purchaseParams) {
                is GooglePurchaseParams -> {
                    purchaseDataSource.googlePurchase(sessionToken, purchaseParams)
                }
                is AmazonPurchasesParams -> {
                    purchaseDataSource.amazonPurchase(sessionToken, purchaseParams)
                }
                else -> {
                    return ApiResult.Error(Throwable(NOT_IMPLEMENTED))
                }
            }

            // A 2xx response counts as success even when it has no body, in which case Unit is
            // returned.
            if (response.isSuccessful) {
                response.body()?.let { ApiResult.Success(it) } ?: ApiResult.Success(Unit)
            } else {
                // Null when the error body is absent, so every use below falls back, for example
                // messages becomes an empty list.
                val error = response.errorBody()?.string()?.toErrorResponseEntity()
                ApiResult.Error(
                    when (response.code()) {
                        // 401 and 403 are both treated as an authorization failure and carry the
                        // parsed messages and mapped field errors.
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            UnauthorizedError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors)
                            )
                        }
                        // A 409 keeps only the messages; any field errors in the body are dropped.
                        HttpURLConnection.HTTP_CONFLICT -> {
                            ConflictError(messages = error?.messages ?: emptyList())
                        }
                        // 422 is written as a literal because HttpURLConnection has no constant
                        // for it; it maps to AccountMismatchError.
                        422 -> {
                            AccountMismatchError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors)
                            )
                        }
                        // A 429 carries the server's toast text and recovery time, either of which
                        // is null when the body could not be parsed.
                        429 -> {
                            TooManyRequestsError(
                                error?.toastMessage,
                                error?.rateLimitRecoverTime
                            )
                        }
                        else -> {
                            // Every other status, for example a 500, becomes ApiError with the
                            // request URL and the numeric code (httpResponseCode = 500), so the
                            // failing call can be identified.
                            ApiError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors),
                                httpRequestUrl = response.raw().request.url.toString(),
                                httpRequestBody = "${response.errorBody()}",
                                httpResponseCode = response.code()
                            )
                        }
                    }
                )
            }
        } catch (e: IOException) {
            // Connection, timeout and read failures from the request all surface as NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            // CertPathValidatorException is not an IOException, so it needs its own catch; a
            // certificate chain that fails validation is reported as the same NetworkError.
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            // Any other failure becomes DefaultError, with "Unknown error" used when the exception
            // has no message.
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Same request, status mapping and catch flow as acknowledgePurchase, but for a deferred
     * Google subscription, so there is no branch on the params type.
     */
    override suspend fun acknowledgeGoogleDeferredSubscription(
        purchaseParams: GoogleDeferredPurchaseParams
    ): ApiResult<Unit> {
        val sessionToken: String = sessionDataStore.sessionToken.firstOrNull() ?: ""
        return try {
            // The token read above is passed on unchanged; an empty string is sent when none was
            // stored.
            val response = purchaseDataSource
                .googleDeferredSubscription(sessionToken, purchaseParams)

            if (response.isSuccessful) {
                response.body()?.let { ApiResult.Success(it) } ?: ApiResult.Success(Unit)
            } else {
                // The same status table as acknowledgePurchase: 401/403, 409, 422, 429, and
                // everything else as ApiError.
                val error = response.errorBody()?.string()?.toErrorResponseEntity()
                ApiResult.Error(
                    when (response.code()) {
                        HttpURLConnection.HTTP_UNAUTHORIZED,
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            UnauthorizedError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors)
                            )
                        }
                        HttpURLConnection.HTTP_CONFLICT -> {
                            ConflictError(messages = error?.messages ?: emptyList())
                        }
                        422 -> {
                            AccountMismatchError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors)
                            )
                        }
                        429 -> {
                            TooManyRequestsError(
                                error?.toastMessage,
                                error?.rateLimitRecoverTime
                            )
                        }
                        else -> {
                            ApiError(
                                messages = error?.messages ?: emptyList(),
                                errors = ErrorEntityToErrorMapper.map(error?.errors),
                                httpRequestUrl = response.raw().request.url.toString(),
                                httpRequestBody = "${response.errorBody()}",
                                httpResponseCode = response.code()
                            )
                        }
                    }
                )
            }
        } catch (e: IOException) {
            ApiResult.Error(NetworkError())
        } catch (e: CertPathValidatorException) {
            ApiResult.Error(NetworkError())
        } catch (e: Throwable) {
            ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
        }
    }

    /**
     * Fetches the user's subscription status over GraphQL, asking only for the action types the
     * caller can handle.
     */
    override suspend fun status(
        supportedActions: List<SubscriptionActionType>
    ): ApiResult<UserSubscriptionStatus> {
        // UNKNOWN maps to null and is filtered out, so [SUBSCRIBE, UNKNOWN, CHANGE_PLAN] is sent
        // as [subscribe, change_plan].
        val supportedActionsQuery = supportedActions
            .map { supportedAction ->
                supportedAction.toUserSubscriptionStatusQueryAction()
            }
            .filterNotNull()
        val query = UserSubscriptionQuery(supportedActionsQuery)
        // mapToDomainEntity applies the lambda to the query data and yields
        // ApiResult<UserSubscriptionStatus>.
        return epixApolloClient.executeQuery(query = query).mapToDomainEntity {
            val userSubscription = it.userSubscription
            // A null fields list stays null in the result rather than becoming an empty list; a
            // field whose value is not the string variant gets empty text.
            UserSubscriptionStatus(
                subscriptionFieldsData = userSubscription.fields?.map { field ->
                    SubscriptionFieldData(
                        label = field.label,
                        text = field.value.onSubscriptionFieldStringValue?.text.orEmpty(),
                        subscriptionAction = field.action.toDomainAction()
                    )
                },
                changePlanNotSupported = ChangePlanNotSupported(
                    reason = userSubscription.changePlanResult?.onPlanChangeNotSupported?.reason
                        .orEmpty()
                ),
                statusMessage = userSubscription.statusMessage?.let { statusMessage ->
                    StatusMessage(
                        message = statusMessage.message,
                        provider = statusMessage.providerName.orEmpty()
                    )
                }
            )
        }
    }

    /**
     * Fetches the change-plan screen data, requesting only the change_plan action type.
     */
    override suspend fun changePlan(): ApiResult<ChangePlanData> {
        val query = ChangePlanQuery(listOf(SubscriptionActionTypeEnum.change_plan))
        return epixApolloClient.executeQuery(query = query).mapToDomainEntity {
            ChangePlanData(
                cta = it.subscription.planChange.cta,
                canCancelSubscription = it.subscription.canCancelSubscription.value,
                changePlanType = buildPlanChange(plan = it.subscription.planChange)
            )
        }
    }

    /**
     * Runs the unlink mutation and discards the response data, so success is Unit and failures
     * come from executeMutation's ApiResult.
     */
    override suspend fun unlinkProvider(): ApiResult<Unit> {
        return epixApolloClient.executeMutation(UnlinkProviderMutation())
            .mapToDomainEntity { _ -> }
    }

    /**
     * Works in two stages: the when below returns an ApiResult of the raw REST entity or an error,
     * and the trailing mapToDomainEntity turns a success into RestorablePurchaseStatus.
     */
    override suspend fun checkPurchaseRestoreStatus(purchaseParams: PurchaseParams)
        : ApiResult<RestorablePurchaseStatus> {
        val sessionToken: String = sessionDataStore.sessionToken.firstOrNull() ?: ""

        // Only Google params are supported; any other subtype skips the request and yields an
        // error with NOT_IMPLEMENTED.
        return when (purchaseParams) {
            is GooglePurchaseParams -> {
                try {
                    val response = purchaseDataSource
                        .googlePurchaseRestoreStatus(sessionToken, purchaseParams)

                    if (response.isSuccessful) {
                        response.body()?.let { ApiResult.Success(it) }
                            ?: ApiResult.Success(Unit as RestorablePurchaseStatusEntityWrapper)
                    } else {
                        // Same status-code table as the other REST methods, applied to the
                        // restore-status endpoint.
                        val error = response.errorBody()?.string()?.toErrorResponseEntity()
                        ApiResult.Error(
                            when (response.code()) {
                                HttpURLConnection.HTTP_UNAUTHORIZED,
                                HttpURLConnection.HTTP_FORBIDDEN -> {
                                    UnauthorizedError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors)
                                    )
                                }
                                HttpURLConnection.HTTP_CONFLICT -> {
                                    ConflictError(messages = error?.messages ?: emptyList())
                                }
                                422 -> {
                                    AccountMismatchError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors)
                                    )
                                }
                                429 -> {
                                    TooManyRequestsError(
                                        error?.toastMessage,
                                        error?.rateLimitRecoverTime
                                    )
                                }
                                else -> {
                                    ApiError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors),
                                        httpRequestUrl = response.raw().request.url.toString(),
                                        httpRequestBody = "${response.errorBody()}",
                                        httpResponseCode = response.code()
                                    )
                                }
                            }
                        )
                    }
                } catch (e: IOException) {
                    ApiResult.Error(NetworkError())
                } catch (e: CertPathValidatorException) {
                    ApiResult.Error(NetworkError())
                } catch (e: Throwable) {
                    ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
                }
            }
            else -> ApiResult.Error(Throwable(NOT_IMPLEMENTED))
        }.mapToDomainEntity {
            // A missing labels object gives empty title and subtitle; restorable is copied as is.
            RestorablePurchaseStatus(
                isRestorable = it.purchase.restorable,
                title = it.purchase.labels?.title.orEmpty(),
                subtitle = it.purchase.labels?.message.orEmpty()
            )
        }
    }

    /**
     * Restores a Google purchase that is not linked to the account; other params return
     * NOT_IMPLEMENTED without a request. A successful response with no body counts as
     * Success(Unit).
     */
    override suspend fun restoreUnlinkedPurchase(purchaseParams: PurchaseParams): ApiResult<Unit> {
        val sessionToken: String = sessionDataStore.sessionToken.firstOrNull() ?: ""

        return when (purchaseParams) {
            is GooglePurchaseParams -> {
                try {
                    val response = purchaseDataSource
                        .restoreGoogleUnlinkedPurchase(sessionToken, purchaseParams)

                    if (response.isSuccessful) {
                        response.body()?.let { ApiResult.Success(it) } ?: ApiResult.Success(Unit)
                    } else {
                        // Same error mapping and catch order as acknowledgePurchase.
                        val error = response.errorBody()?.string()?.toErrorResponseEntity()
                        ApiResult.Error(
                            when (response.code()) {
                                HttpURLConnection.HTTP_UNAUTHORIZED,
                                HttpURLConnection.HTTP_FORBIDDEN -> {
                                    UnauthorizedError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors)
                                    )
                                }
                                HttpURLConnection.HTTP_CONFLICT -> {
                                    ConflictError(messages = error?.messages ?: emptyList())
                                }
                                422 -> {
                                    AccountMismatchError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors)
                                    )
                                }
                                429 -> {
                                    TooManyRequestsError(
                                        error?.toastMessage,
                                        error?.rateLimitRecoverTime
                                    )
                                }
                                else -> {
                                    ApiError(
                                        messages = error?.messages ?: emptyList(),
                                        errors = ErrorEntityToErrorMapper.map(error?.errors),
                                        httpRequestUrl = response.raw().request.url.toString(),
                                        httpRequestBody = "${response.errorBody()}",
                                        httpResponseCode = response.code()
                                    )
                                }
                            }
                        )
                    }
                } catch (e: IOException) {
                    ApiResult.Error(NetworkError())
                } catch (e: CertPathValidatorException) {
                    ApiResult.Error(NetworkError())
                } catch (e: Throwable) {
                    ApiResult.Error(DefaultError(e.message ?: "Unknown error"))
                }
            }
            else -> ApiResult.Error(Throwable(NOT_IMPLEMENTED))
        }
    }

    /**
     * Picks the domain variant for a plan change. Plan selection is checked first, so if both
     * selection and not-supported data are present, the selection wins. The early returns inside
     * let leave the function as soon as a variant matches.
     */
    @Suppress("ComplexMethod", "ThrowsCount")
    private fun buildPlanChange(plan: ChangePlanQuery.PlanChange?): ChangePlanType {
        // A null plan makes onPlanChange null, so both checks are skipped and the function reaches
        // the throw.
        val onPlanChange = plan?.planChange
        onPlanChange?.onPlanSelection?.let { planSelection ->
            return com.norrivan.domain.model.PlanSelection(
                cta = planSelection.planSelection.cta,
                plans = buildPlanSelectionItems(planSelection.planSelection.selection)
            )
        }

        onPlanChange?.onPlanChangeNotSupported?.let { planChangeNotSupported ->
            return com.norrivan.domain.model.PlanChangeNotSupported(
                cta = planChangeNotSupported.planChangeNotSupported.cta,
                message = planChangeNotSupported.planChangeNotSupported.reason
            )
        }

        // Reached only when neither known variant is present; the exception propagates to the
        // caller.
        throw UnsupportedOperationException(NOT_IMPLEMENTED)
    }

    @Suppress("ThrowsCount")
    private fun buildPlanSelectionItems(plans: List<PlanSelection.Selection>?): List<Plan> {
        return plans?.map {
            // The current-plan variant is tried first and the alternative second; an item matching
            // neither makes the whole conversion throw, and no partial list is returned.
            it.plan.onCurrentPlan?.let { onCurrentPlan ->
                onCurrentPlan.currentPlan.let { currentPlan ->
                    CurrentPlan(
                        labelText = currentPlan.label?.text,
                        legal = currentPlan.legal,
                        product = buildProducts(currentPlan.product.product)
                    )
                }
            } ?: it.plan.onAlternativePlan?.let { onAlternativePlan ->
                AlternativePlan(
                    labelText = onAlternativePlan.alternativePlan.label?.text,
                    legal = onAlternativePlan.alternativePlan.legal,
                    product = buildProducts(onAlternativePlan.alternativePlan.product.product),
                    isUpgrade = onAlternativePlan.alternativePlan.changeDirection ==
                        ChangePlanDirectionEnum.UPGRADE
                )
            } ?: throw UnsupportedOperationException(NOT_IMPLEMENTED)
        }.orEmpty()
    }

    /**
     * Copies the product fields one-to-one and flattens price to its formatted amount string.
     */
    private fun buildProducts(product: com.norrivan.epix.now.fragment.Product): Product {
        return Product(
            externalIdentifier = product.externalIdentifier,
            name = product.name,
            displayBillingCycle = product.displayBillingCycle,
            priceFormattedAmount = product.price.formattedAmount
        )
    }

    /**
     * A null action gives a null SubscriptionAction, so fields without an action carry none.
     */
    private fun UserSubscriptionQuery.Action?.toDomainAction() = this?.let { action ->
        SubscriptionAction(
            label = action.label,
            type = action.type.toDomainActionType(),
            message = action.message
        )
    }

    /**
     * Maps the GraphQL action enum to the domain type; reactivate_subscription becomes
     * REACTIVE_SUBSCRIPTION, so the two names differ.
     */
    private fun SubscriptionActionTypeEnum.toDomainActionType() = when (this) {
        SubscriptionActionTypeEnum.cancel_subscription -> {
            SubscriptionActionType.CANCEL_SUBSCRIPTION
        }
        SubscriptionActionTypeEnum.subscribe -> {
            SubscriptionActionType.SUBSCRIBE
        }
        SubscriptionActionTypeEnum.update_provider -> {
            SubscriptionActionType.UPDATE_PROVIDER
        }
        SubscriptionActionTypeEnum.reactivate_subscription -> {
            SubscriptionActionType.REACTIVE_SUBSCRIPTION
        }
        SubscriptionActionTypeEnum.choose_plan -> {
            SubscriptionActionType.CHOOSE_PLAN
        }
        SubscriptionActionTypeEnum.change_plan -> {
            SubscriptionActionType.CHANGE_PLAN
        }
        else -> {
            // Any enum value not listed above maps to UNKNOWN instead of failing.
            SubscriptionActionType.UNKNOWN
        }
    }

    private fun SubscriptionActionType.toUserSubscriptionStatusQueryAction() = when (this) {
        SubscriptionActionType.CANCEL_SUBSCRIPTION -> {
            SubscriptionActionTypeEnum.cancel_subscription
        }
        SubscriptionActionType.SUBSCRIBE -> {
            SubscriptionActionTypeEnum.subscribe
        }
        SubscriptionActionType.UPDATE_PROVIDER -> {
            SubscriptionActionTypeEnum.update_provider
        }
        SubscriptionActionType.REACTIVE_SUBSCRIPTION -> {
            SubscriptionActionTypeEnum.reactivate_subscription
        }
        SubscriptionActionType.CHOOSE_PLAN -> {
            SubscriptionActionTypeEnum.choose_plan
        }
        SubscriptionActionType.CHANGE_PLAN -> {
            SubscriptionActionTypeEnum.change_plan
        }
        // UNKNOWN has no query counterpart; the null is dropped by filterNotNull in status.
        SubscriptionActionType.UNKNOWN -> {
            null
        }
    }

    companion object {
        /**
         * Message for params subtypes with no endpoint and for plan shapes the builders do not
         * handle.
         */
        private const val NOT_IMPLEMENTED = "Not implemented"
    }
}
