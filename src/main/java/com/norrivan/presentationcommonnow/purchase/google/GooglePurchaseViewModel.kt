/*
 * Handles the Google Play side of purchase follow-up: acknowledging a purchase, auto-login after a
 * purchase, and restoring access through silent login with a Google ID token. Each operation
 * copies the purchase's package name, sku and token into interactor params, observes on the
 * post-execution scheduler and adds the subscription to the inherited subscriptions. Success goes
 * to base-class handlers, and failures go to purchaseErrors, changeGoogleAccount or errorHandler.
 * Callers must pass GooglePurchase instances, because the casts throw ClassCastException before
 * any work starts.
 */
package com.norrivan.presentationcommonnow.purchase.google

import com.norrivan.domain.AccountMissmatchError
import com.norrivan.domain.ConflictError
import com.norrivan.domain.DeviceSession
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domainnow.interactor.AcknowledgePurchaseInteractor
import com.norrivan.domainnow.interactor.AutoLoginInteractor
import com.norrivan.domainnow.interactor.GooglePurchaseParams
import com.norrivan.domainnow.interactor.SilentLoginInteractor
import com.norrivan.domainnow.interactor.SilentLoginParams
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommonnow.purchase.BasePurchaseViewModel
import com.norrivan.presentationcommonnow.purchase.EpixPurchase
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.PurchaseError
import io.reactivex.Observable

class GooglePurchaseViewModel(trackEvent: TrackEventInteractor,
                              private val acknowledgePurchase: AcknowledgePurchaseInteractor,
                              purchasesService: PurchaseContract.PurchaseService,
                              purchasesListener: PurchaseContract.PurchaseListener,
                              private val autoLogin: AutoLoginInteractor,
                              private val silentLogin: SilentLoginInteractor,
                              private val schedulerProvider: SchedulerProvider,
                              private val errorHandler: ErrorHandler) :
        BasePurchaseViewModel(trackEvent, purchasesService, purchasesListener, schedulerProvider, errorHandler),
        GooglePurchaseContract.GoogleViewModel {
    /**
     * Set only by frictionlessRestore, to the first message of an AccountMissmatchError.
     */
    override val changeGoogleAccount: SingleLiveEvent<String> = SingleLiveEvent()

    override val startGoogleSignIn: SingleLiveEvent<Boolean> = SingleLiveEvent()

    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        epixPurchase as GooglePurchase
        subscriptions.add(acknowledgePurchase.execute(GooglePurchaseParams(epixPurchase.packageName,
                epixPurchase.sku, epixPurchase.purchaseToken))
                .observeOn(schedulerProvider.getPostExecutionScheduler())
                .subscribe({
                    handlePurchaseSuccessful(it)
                }, {
                    // A ConflictError becomes PurchaseError(7) for the UI instead of being
                    // reported; any other failure goes to errorHandler.onError.
                    when (it) {
                        is ConflictError -> {
                            purchaseErrors.value = PurchaseError(7)
                        }
                        else -> errorHandler.onError(it)
                    }
                }))
    }

    /**
     * Listed response codes are posted without logging. Any other PurchaseError is posted and
     * logged. A non-PurchaseError posts null and is logged, e.g. an IOException clears the value
     * and is logged, while PurchaseError(3) is posted and logged.
     */
    override fun handlePurchaseError(throwable: Throwable) {
        val purchaseError = throwable is PurchaseError
        // Response codes that are passed on as they are instead of being logged
        if (throwable is PurchaseError && throwable.responseCode in listOf(7, 1, 6, 4, -2, -1, -3, 2)) {
            (purchaseErrors as SingleLiveEvent<PurchaseError>).value = throwable
        } else {
            purchaseErrors.value = if (purchaseError) throwable as PurchaseError else null
            errorHandler.log(throwable)
        }
    }

    /**
     * The original purchase is passed along with the result to handleAutologinResult. Errors skip
     * the ConflictError mapping used in acknowledgePurchase.
     */
    override fun autoLogin(purchase: EpixPurchase) {
        purchase as GooglePurchase
        subscriptions.add(autoLogin.execute(GooglePurchaseParams(purchase.packageName,
                purchase.sku, purchase.purchaseToken))
                .observeOn(schedulerProvider.getPostExecutionScheduler())
                .subscribe({ handleAutologinResult(it, purchase) },
                        errorHandler.onError))
    }

    override fun frictionlessRestore(idToken: String) {
        subscriptions.add(
                currentPurchases.switchMap {
                    if (it.isNotEmpty()) {
                        val purchase = it.first() as GooglePurchase
                        silentLogin.execute(SilentLoginParams(purchase.packageName,
                                purchase.sku, purchase.purchaseToken, idToken))
                    } else {
                        // An empty list fails with PurchaseError(42). The code 42 is not in the
                        // pass-through list, so handlePurchaseError both posts it and logs it.
                        Observable.error<DeviceSession>(PurchaseError(42))
                    }
                }
                        .observeOn(schedulerProvider.getPostExecutionScheduler())
                        .subscribe({
                            handlePurchaseSuccessful(it)
                        }, {
                            // An account mismatch is sent to changeGoogleAccount rather than
                            // purchaseErrors, so the UI can prompt for another account.
                            if (it is AccountMissmatchError) {
                                changeGoogleAccount.value = it.messages.first()
                            } else {
                                handlePurchaseError(it)
                            }
                        }))
    }
}
