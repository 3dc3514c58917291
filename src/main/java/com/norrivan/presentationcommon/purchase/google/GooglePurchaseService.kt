/*
 * Connects Google Play purchases to the backend use cases and reports the outcomes. The
 * purchase-handling overrides cast the generic EpixPurchase to GooglePurchase and build params
 * from its package name, sku and purchase token. Each one launches a coroutine on the injected
 * context, calls the use case, and hands the unwrapped result to the BasePurchaseService success
 * handlers. Failures go either to errorHandler.onError or to handlePurchaseError, which turns Play
 * Billing response codes into localized messages sent through sendResult.
 */
package com.norrivan.presentationcommon.purchase.google

import android.content.res.Resources
import com.android.billingclient.api.BillingClient
import com.norrivan.domain.ApiResult
import com.norrivan.domain.extractData
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.AcknowledgeGoogleDeferredSubscription
import com.norrivan.domain.useCase.AcknowledgePurchase
import com.norrivan.domain.useCase.AutoLogin
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GoogleDeferredPurchaseParams
import com.norrivan.domain.useCase.GooglePurchaseParams
import com.norrivan.domain.useCase.SilentLogin
import com.norrivan.domain.useCase.SilentLoginParams
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatus
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchase
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.BasePurchaseService
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommon.purchase.PurchaseListener
import com.norrivan.presentationcommon.purchase.PurchaseServiceResponse
import com.norrivan.presentationcommon.purchase.StoreBillingService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Several constructor arguments are only passed on to BasePurchaseService; the ones kept as
 * private vals are the use cases and helpers this subclass calls directly.
 */
class GooglePurchaseService(
    private val coroutineContext: CoroutineContext,
    private val resources: Resources,
    trackEvent: TrackEvent,
    private val acknowledgePurchase: AcknowledgePurchase,
    private val acknowledgeGoogleDeferredSubscription: AcknowledgeGoogleDeferredSubscription,
    storeBillingService: StoreBillingService,
    purchasesListener: PurchaseListener,
    getPurchaseRestorableStatus: GetPurchaseRestorableStatus,
    restoreUnlinkedPurchase: RestoreUnlinkedPurchase,
    private val silentLogin: SilentLogin,
    private val autoLogin: AutoLogin,
    getSession: GetSession,
    private val errorHandler: ErrorHandler,
) : BasePurchaseService(
    resources,
    coroutineContext,
    trackEvent,
    storeBillingService,
    purchasesListener,
    getPurchaseRestorableStatus,
    restoreUnlinkedPurchase,
    getSession,
    errorHandler,
) {

    override fun autoLogin(purchase: EpixPurchase) {
        // The cast to GooglePurchase happens inside the coroutine block, so a purchase from
        // another store fails there rather than at the call site.
        CoroutineScope(coroutineContext).runCoroutine(
            {
                val autoLoginResult: ApiResult<DeviceSession> =
                autoLogin(
                    GooglePurchaseParams(
                        packageName = (purchase as GooglePurchase).packageName,
                        subscriptionId = purchase.sku,
                        purchaseToken = purchase.purchaseToken
                    )
                )
                // The original purchase is passed along with the unwrapped session, so the base
                // handler can act on both.
                handleAutologinResult(autoLoginResult.extractData(), purchase)
            },
            errorHandler::onError
        )
    }

    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        // Unlike the other overrides, failures here go to handleAcknowledgePurchaseError instead
        // of straight to errorHandler.onError.
        CoroutineScope(coroutineContext).runCoroutine(
            {
                val purchaseResult = acknowledgePurchase(
                    GooglePurchaseParams(
                        packageName = (epixPurchase as GooglePurchase).packageName,
                        subscriptionId = epixPurchase.sku,
                        purchaseToken = epixPurchase.purchaseToken
                    )
                )
                handlePurchaseSuccessful(purchaseResult.extractData())
            },
            this::handleAcknowledgePurchaseError
        )
    }

    override fun acknowledgeSubscriptionDeferred(epixPurchase: EpixPurchase, newSku: String) {
        CoroutineScope(coroutineContext).runCoroutine(
            {
                // subscriptionId stays the sku of the subscription currently owned, and
                // targetSubscriptionId carries the sku being switched to. For example, sku "basic"
                // with newSku "premium" acknowledges the deferred change from basic to premium.
                val purchaseResult = acknowledgeGoogleDeferredSubscription(
                    GoogleDeferredPurchaseParams(
                        packageName = (epixPurchase as GooglePurchase).packageName,
                        subscriptionId = epixPurchase.sku,
                        purchaseToken = epixPurchase.purchaseToken,
                        targetSubscriptionId = newSku
                    )
                )
                handlePurchaseSuccessful(purchaseResult.extractData())
            },
            errorHandler::onError
        )
    }

    override fun frictionlessRestore(idToken: String) {
        CoroutineScope(coroutineContext).runCoroutine(
            {
                // Only the first current purchase is used for the silent login. An empty list
                // makes takeIf yield null, so the run branch below sends the general error message
                // instead.
                getCurrentPurchases()
                    .takeIf { it.isNotEmpty() }
                    ?.let { purchases ->
                        val purchase = purchases.first() as GooglePurchase
                        // The Google sign-in idToken is sent together with the purchase token, so
                        // the backend can match the store purchase to an account.
                        val getSessionResult = silentLogin(
                            SilentLoginParams(
                                packageName = purchase.packageName,
                                subscriptionId = purchase.sku,
                                purchaseToken = purchase.purchaseToken,
                                idToken = idToken
                            )
                        )
                        handlePurchaseSuccessful(getSessionResult.extractData())
                    } ?: run { sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.general_error_message))) }
            },
            {
                // An account mismatch is shown with its first server message, or an empty string
                // if it has none. It skips the billing-code mapping in handlePurchaseError.
                if (it is AccountMismatchError) {
                    sendResult(PurchaseServiceResponse.Error(it.messages.firstOrNull() ?: ""))
                } else {
                    handlePurchaseError(it)
                }
            }
        )
    }

    override fun handlePurchaseError(throwable: Throwable) {
        CoroutineScope(coroutineContext).runCoroutine(
            {
                // A throwable that is not a PurchaseError gives a null code. Null matches none of
                // the branches, so it falls to else.
                when ((throwable as? PurchaseError)?.responseCode) {
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.item_already_owned)))
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.billing_not_available)))
                    }
                    BillingClient.BillingResponseCode.USER_CANCELED, BillingClient.BillingResponseCode.ERROR -> {
                        // A user cancel or a generic billing ERROR sends no result at all. This
                        // return only leaves the coroutine block.
                        return@runCoroutine
                    }
                    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.NETWORK_ERROR, BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                        // These three connectivity-related codes share one service error message.
                        sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.service_error_message)))
                    }
                    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                        sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.feature_not_supported_error_message)))
                    }
                    else -> {
                        // Only this fallback branch also logs the throwable. Unknown codes and
                        // non-billing errors show the general message and are still recorded.
                        sendResult(PurchaseServiceResponse.Error(resources.getString(R.string.general_error_message)))
                        errorHandler.log(throwable)
                    }
                }
            },
            errorHandler::onError
        )
    }
}
