/*
 * Declares the suspend calls of the subscription flow: acknowledging store purchases, reading
 * subscription status and plan change options, unlinking a provider, and restoring purchases. Each
 * call returns an ApiResult, with Unit where only the outcome matters. Both restore calls take the
 * same PurchaseParams, so a caller can read a purchase's RestorablePurchaseStatus before asking to
 * restore it.
 */
package com.norrivan.domain.repository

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

interface PurchasesRepository {
    /**
     * Takes the general PurchaseParams; deferred Google subscriptions have their own call, which
     * takes GoogleDeferredPurchaseParams.
     */
    suspend fun acknowledgePurchase(purchaseParams: PurchaseParams): ApiResult<Unit>

    suspend fun acknowledgeGoogleDeferredSubscription(
        purchaseParams: GoogleDeferredPurchaseParams
    ): ApiResult<Unit>

    /**
     * supportedActions lists the SubscriptionActionType values the caller says it can handle; how
     * they shape the result is up to the implementation.
     */
    suspend fun status(
        supportedActions: List<SubscriptionActionType>
    ): ApiResult<UserSubscriptionStatus>

    /**
     * Takes no arguments, so unlike status, nothing here names the actions the caller supports.
     */
    suspend fun changePlan(): ApiResult<ChangePlanData>

    suspend fun unlinkProvider(): ApiResult<Unit>

    /**
     * Returns a RestorablePurchaseStatus for the given purchase; the restore itself is the
     * separate call below.
     */
    suspend fun checkPurchaseRestoreStatus(purchaseParams: PurchaseParams)
        : ApiResult<RestorablePurchaseStatus>

    suspend fun restoreUnlinkedPurchase(purchaseParams: PurchaseParams): ApiResult<Unit>
}
