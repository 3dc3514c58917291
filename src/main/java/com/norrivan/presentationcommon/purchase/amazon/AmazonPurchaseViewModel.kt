/*
 * Supplies the Amazon-specific overrides of BasePurchaseViewModel. acknowledgePurchase and
 * autoLogin both build AmazonPurchasesParams from the purchase's userId and receiptId, run an
 * interactor and observe on the post-execution scheduler. They then pass the resulting device
 * session to the matching base-class handler. Failures become either a string resource in
 * purchaseErrorResId for the view, or a call to errorHandler. Each subscription is added to the
 * inherited subscriptions collection.
 */
package com.norrivan.presentationcommon.purchase.amazon

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.AcknowledgePurchaseInteractor
import com.norrivan.domain.interactor.AmazonPurchasesParams
import com.norrivan.domain.interactor.AutoLoginInteractor
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.ConflictError
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.purchase.BasePurchaseViewModel
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseContract
import com.norrivan.presentationcommon.purchase.PurchaseError

class AmazonPurchaseViewModel(
    trackEvent: TrackEventInteractor,
    private val acknowledgePurchase: AcknowledgePurchaseInteractor,
    purchasesService: PurchaseContract.PurchaseService,
    purchasesListener: PurchaseContract.PurchaseListener,
    private val autoLogin: AutoLoginInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : BasePurchaseViewModel(
    trackEvent,
    purchasesService,
    purchasesListener,
    schedulerProvider,
    errorHandler
), AmazonPurchaseContract.AmazonViewModel {

    override val navigateToScreen = SingleLiveEvent<StartupScreen>()
    override val apiErrors = SingleLiveEvent<ApiError>()

    override fun acknowledgeSubscriptionDeferred(epixPurchase: EpixPurchase, newSku: String) {
        // Nothing to do for Amazon purchases.
    }

    /**
     * A throwable that is not a PurchaseError yields a null code and falls into the else branch,
     * so it still shows the general message and is logged.
     */
    override fun handlePurchaseError(throwable: Throwable) {
        val purchaseError = throwable as? PurchaseError
        when (purchaseError?.responseCode) {
            // Code 1 shows the already-owned message and, unlike the other failure codes, is not
            // logged.
            1 -> {
                purchaseErrorResId.value = R.string.item_already_owned
            }
            // Codes 2 to 4 get the same result as unknown codes: the general message plus a log
            // entry.
            2,
            3,
            4 -> {
                purchaseErrorResId.value =
                    R.string.general_error_message
                errorHandler.log(throwable)
            }
            // Response code 0 needs no error handling.
            0 -> {
            }
            else -> {
                purchaseErrorResId.value =
                    R.string.general_error_message
                errorHandler.log(throwable)
            }
        }
    }

    /**
     * The caller must pass an AmazonPurchase. Any other EpixPurchase makes the cast throw
     * ClassCastException before any request is made.
     */
    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        epixPurchase as AmazonPurchase
        val acknowledge = AmazonPurchasesParams(epixPurchase.userId, epixPurchase.receiptId)
        subscriptions.add(acknowledgePurchase.execute(acknowledge)
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({ deviceSession ->
                handlePurchaseSuccessful(deviceSession)
            }, { throwable ->
                if (throwable is ConflictError) {
                    // A ConflictError from acknowledgement is shown as the item already being
                    // owned rather than passed to errorHandler.
                    purchaseErrorResId.value = R.string.item_already_owned
                } else {
                    errorHandler.onError(throwable)
                }
            }))
    }

    /**
     * Differs from acknowledgePurchase: it also passes the original purchase to
     * handleAutologinResult, and it has no ConflictError case, so every failure goes to
     * errorHandler.onError.
     */
    override fun autoLogin(purchase: EpixPurchase) {
        purchase as AmazonPurchase
        val amazon = AmazonPurchasesParams(purchase.userId, purchase.receiptId)
        subscriptions.add(autoLogin.execute(amazon)
            .observeOn(schedulerProvider.postExecutionScheduler)
            .subscribe({ deviceSession ->
                handleAutologinResult(deviceSession, purchase)
            }, {
                errorHandler.onError(it)
            }))
    }
}
