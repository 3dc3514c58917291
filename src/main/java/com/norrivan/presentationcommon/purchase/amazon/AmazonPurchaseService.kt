/*
 * Runs the Amazon side of the shared purchase flow: it sends an Amazon purchase's user id and
 * receipt id to the auto-login and acknowledge use cases, then turns the returned device session
 * into a startup screen result or an error message. Each operation starts a coroutine in a new
 * scope on the injected context, so calls don't wait for their result. Every method casts the
 * EpixPurchase it gets to AmazonPurchase, so only purchases of that type are expected here.
 * Results and errors reach callers through sendResult and the emitted response.
 */
package com.norrivan.presentationcommon.purchase.amazon

import android.content.res.Resources
import com.norrivan.domain.extractData
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.useCase.AcknowledgePurchase
import com.norrivan.domain.useCase.AmazonPurchasesParams
import com.norrivan.domain.useCase.AutoLogin
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatus
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchase
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.StartupScreen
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

class AmazonPurchaseService(
    private val coroutineContext: CoroutineContext,
    private val resources: Resources,
    trackEvent: TrackEvent,
    private val acknowledgePurchase: AcknowledgePurchase,
    storeBillingService: StoreBillingService,
    purchasesListener: PurchaseListener,
    getPurchaseRestorableStatus: GetPurchaseRestorableStatus,
    restoreUnlinkedPurchase: RestoreUnlinkedPurchase,
    private val autoLogin: AutoLogin,
    getSession: GetSession,
    private val errorHandler: ErrorHandler
) : BasePurchaseService(
    resources,
    coroutineContext,
    trackEvent,
    storeBillingService,
    purchasesListener,
    getPurchaseRestorableStatus,
    restoreUnlinkedPurchase,
    getSession,
    errorHandler
) {

    override fun autoLogin(purchase: EpixPurchase) {
        // Use-case failures and a failed cast go to errorHandler::onError instead of the session
        // handling below.
        CoroutineScope(coroutineContext).runCoroutine(
            {
                val amazonPurchase = purchase as AmazonPurchase
                // This call goes to the injected AutoLogin use case with the params, not back into
                // this method; extractData unwraps its result into a DeviceSession.
                autoLogin(
                    AmazonPurchasesParams(
                        amazonPurchase.userId,
                        amazonPurchase.receiptId
                    )
                ).extractData().let { deviceSession ->
                    handleAutologinResult(deviceSession, purchase)
                }
            },
            errorHandler::onError
        )
    }

    override fun handleAutologinResult(deviceSession: DeviceSession, epixPurchase: EpixPurchase) {
        // Branch order matters: entitled is a nullable Boolean, so only an explicit true counts as
        // entitled. For example, hasUser=true with entitled=null or false falls to the second
        // branch and acknowledges the purchase.
        when {
            deviceSession.hasUser && deviceSession.entitled == true ->
                sendResult(
                    PurchaseServiceResponse.Success(StartupScreen.DEFAULT_ENTITLED)
                )
            // utilizatorul exista dar nu are drepturi
            deviceSession.hasUser && deviceSession.entitled != true ->
                acknowledgePurchase(epixPurchase)

            //facem autologin dar nu avem un cont pe device
            !deviceSession.hasUser
                    && (epixPurchase as AmazonPurchase).hasLwaConsent ->

                sendResult(
                    PurchaseServiceResponse.Success(StartupScreen.REGISTER_WITH_LWA)
                )

            else ->
                sendResult(
                    PurchaseServiceResponse.Success(StartupScreen.REGISTER)
                )
        }
    }

    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        // Unlike autoLogin, failures here go to handleAcknowledgePurchaseError rather than
        // straight to the error handler.
        CoroutineScope(coroutineContext).runCoroutine(
            {
                val amazonPurchase = epixPurchase as AmazonPurchase
                // Sends the same user id and receipt pair to the acknowledge use case, and the
                // session it returns goes on to handlePurchaseSuccessful.
                acknowledgePurchase(
                    AmazonPurchasesParams(
                        amazonPurchase.userId,
                        amazonPurchase.receiptId
                    )
                ).extractData().let { deviceSession ->
                    handlePurchaseSuccessful(deviceSession)
                }
            },
            ::handleAcknowledgePurchaseError
        )
    }

    override fun acknowledgeSubscriptionDeferred(epixPurchase: EpixPurchase, newSku: String) {
    }

    override fun handlePurchaseError(throwable: Throwable) {
        CoroutineScope(coroutineContext).runCoroutine(
            {
                // A throwable that is not a PurchaseError gives a null code and lands in the else
                // branch. For example, an IOException shows the general error message and is
                // logged.
                when ((throwable as? PurchaseError)?.responseCode) {
                    // item already owned
                    1 -> {
                        // emit is called inside the coroutine, so the message reaches collectors
                        // of the response.
                        response.emit(
                            PurchaseServiceResponse.Error(
                                resources.getString(R.string.item_already_owned)
                            )
                        )
                    }
                    // nothing is reported for this code
                    0 -> {
                    }
                    else -> {
                        response.emit(
                            PurchaseServiceResponse.Error(
                                resources.getString(R.string.general_error_message)
                            )
                        )
                        // Only codes other than 0 and 1, or non-PurchaseError throwables, are
                        // logged. An already-owned item shows its message without logging.
                        errorHandler.log(throwable)
                    }
                }
            },
            errorHandler::onError
        )
    }
}
