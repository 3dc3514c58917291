/*
 * Drives the Amazon side of the purchase screen. Once the shared base flow yields a purchase, it
 * sends the user id and receipt id to the backend, either to acknowledge the purchase or to log in
 * automatically. Store and server failures become purchase errors or go to the general error
 * handler. Results are observed on the post-execution scheduler, and each subscription is added to
 * the base class's subscriptions container.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import com.norrivan.domain.ApiError
import com.norrivan.domain.ConflictError
import com.norrivan.domain.DeviceSession
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domainnow.interactor.AcknowledgePurchaseInteractor
import com.norrivan.domainnow.interactor.AmazonPurchasesParams
import com.norrivan.domainnow.interactor.AutoLoginInteractor
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommonnow.purchase.BasePurchaseViewModel
import com.norrivan.presentationcommonnow.purchase.EpixPurchase
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.PurchaseError

class AmazonPurchaseViewModel(
    trackEvent: TrackEventInteractor,
    private val acknowledgePurchase: AcknowledgePurchaseInteractor,
    purchasesService: PurchaseContract.PurchaseService,
    purchasesListener: PurchaseContract.PurchaseListener,
    private val autoLogin: AutoLoginInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : BasePurchaseViewModel(trackEvent, purchasesService, purchasesListener, schedulerProvider, errorHandler), AmazonPurchaseContract.AmazonViewModel {
    override val navigateToScreen: SingleLiveEvent<StartupScreen> = SingleLiveEvent()
    override val apiErrors: SingleLiveEvent<ApiError> = SingleLiveEvent()

    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        // Only Amazon purchases are accepted; any other EpixPurchase makes this cast throw
        // ClassCastException before any request is sent.
        val amazonPurchase = epixPurchase as AmazonPurchase
        subscriptions.add(acknowledgePurchase.execute(AmazonPurchasesParams(amazonPurchase.userId, amazonPurchase.receiptId))
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({ session: DeviceSession ->
                    handlePurchaseSuccessful(session)
                }, { throwable ->
                    if (throwable is ConflictError) {
                        // A ConflictError from the server is shown as ALREADY_PURCHASED (code 1),
                        // the same code the store uses for a repeat purchase; every other failure
                        // goes to the error handler instead.
                        purchaseErrors.value = PurchaseError(AmazonPurchasingListener.AmazonPurchaseError.ALREADY_PURCHASED)
                    } else {
                        errorHandler.onError(throwable)
                    }
                }))
    }

    override fun autoLogin(purchase: EpixPurchase) {
        // The as-cast also smart-casts purchase, so receiptId is read from it directly; a
        // non-Amazon purchase throws here before the request starts.
        subscriptions.add(autoLogin.execute(AmazonPurchasesParams((purchase as AmazonPurchase).userId, purchase.receiptId))
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({ session: DeviceSession ->
                    handleAutologinResult(session, purchase)
                }, errorHandler.onError))
    }

    override fun handlePurchaseError(throwable: Throwable) {
        // Codes 0 to 4 (FAILED through NO_USER_ID) are store outcomes posted as they are;
        // UNKNOWN_ERROR, code 5, takes the else branch and is also logged.
        if (throwable is PurchaseError && throwable.responseCode in 0..4) {
            (purchaseErrors as SingleLiveEvent<Throwable>).value = throwable
        } else {
            // A throwable that is not a PurchaseError is posted as null, so observers must accept
            // a null value; it is still logged.
            purchaseErrors.value = throwable as? PurchaseError
            errorHandler.log(throwable)
        }
    }
}
