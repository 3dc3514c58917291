/*
 * Turns Google Play purchases into device sessions through domain interactors, and maps billing
 * failures to user-facing string resources. Each flow casts the generic EpixPurchase to
 * GooglePurchase and passes its package name, sku and purchase token to an interactor. It then
 * observes on the post-execution scheduler and keeps the disposable in the inherited subscriptions
 * container. Sessions go to the base class's handlePurchaseSuccessful or handleAutologinResult.
 * Failures end up in purchaseErrorResId, the ErrorHandler or changeGoogleAccount. Frictionless
 * restore chains the current purchases into a silent login and reuses handlePurchaseError for its
 * failures.
 */
package com.norrivan.presentationcommon.purchase.google

import com.android.billingclient.api.BillingClient
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.AcknowledgeGoogleDeferredSubscriptionInteractor
import com.norrivan.domain.interactor.AcknowledgePurchaseInteractor
import com.norrivan.domain.interactor.AutoLoginInteractor
import com.norrivan.domain.interactor.GoogleDeferredPurchaseParams
import com.norrivan.domain.interactor.GooglePurchaseParams
import com.norrivan.domain.interactor.SilentLoginInteractor
import com.norrivan.domain.interactor.SilentLoginParams
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domain.model.AccountMismatchError
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import com.norrivan.presentationcommon.purchase.BasePurchaseViewModel
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseContract
import com.norrivan.presentationcommon.purchase.PurchaseError
import io.reactivex.Observable

class GooglePurchaseViewModel(
    trackEvent: TrackEventInteractor,
    private val acknowledgePurchase: AcknowledgePurchaseInteractor,
    private val acknowledgeGoogleDeferredSubscription: AcknowledgeGoogleDeferredSubscriptionInteractor,
    purchasesService: PurchaseContract.PurchaseService,
    purchasesListener: PurchaseContract.PurchaseListener,
    private val autoLogin: AutoLoginInteractor,
    private val silentLogin: SilentLoginInteractor,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : BasePurchaseViewModel(
    trackEvent,
    purchasesService,
    purchasesListener,
    schedulerProvider,
    errorHandler
), GooglePurchaseContract.GoogleViewModel {

    override val startGoogleSignIn = SingleLiveEvent<Boolean>()

    /**
     * Set only by frictionlessRestore, carrying the first message of an AccountMismatchError; as a
     * SingleLiveEvent it delivers each value once.
     */
    override val changeGoogleAccount = SingleLiveEvent<String>()

    override fun acknowledgePurchase(epixPurchase: EpixPurchase) {
        // The cast throws ClassCastException for any other EpixPurchase subtype, so callers must
        // pass a GooglePurchase.
        val googlePurchase = epixPurchase as GooglePurchase
        subscriptions.add(
            acknowledgePurchase.execute(
                GooglePurchaseParams(googlePurchase.packageName, googlePurchase.sku, googlePurchase.purchaseToken)
            )
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    { deviceSession: DeviceSession -> handlePurchaseSuccessful(deviceSession) },
                    { error ->
                        if (error is ConflictError) {
                            // A backend ConflictError gets the same message as the billing
                            // ITEM_ALREADY_OWNED code and, unlike other errors here, is not passed
                            // to errorHandler.
                            purchaseErrorResId.value = R.string.item_already_owned
                        } else {
                            errorHandler.onError(error)
                        }
                    }
                )
        )
    }

    /**
     * Sends the existing purchase's identifiers together with the target newSku. There is no
     * ConflictError branch here, so every error goes to errorHandler.
     */
    override fun acknowledgeSubscriptionDeferred(epixPurchase: EpixPurchase, newSku: String) {
        val googlePurchase = epixPurchase as GooglePurchase
        subscriptions.add(
            acknowledgeGoogleDeferredSubscription.execute(
                GoogleDeferredPurchaseParams(
                    googlePurchase.packageName,
                    googlePurchase.sku,
                    googlePurchase.purchaseToken,
                    newSku
                )
            )
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    { deviceSession: DeviceSession -> handlePurchaseSuccessful(deviceSession) },
                    { error ->
                        errorHandler.onError(error)
                    }
                )
        )
    }

    override fun handlePurchaseError(throwable: Throwable) {
        val purchaseError = throwable as? PurchaseError
        // The safe cast gives a null responseCode for any throwable that is not a PurchaseError.
        // For example, a plain IOException matches no branch, so it lands in else: it shows the
        // general message and is logged.
        when (purchaseError?.responseCode) {
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchaseErrorResId.value = R.string.item_already_owned
            }
            // Cancellation and the generic ERROR code leave purchaseErrorResId untouched, so the
            // screen shows nothing new.
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ERROR -> {
                // No message is shown for these codes
            }
            // Both this branch and ITEM_UNAVAILABLE show the general message and log the
            // throwable.
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                purchaseErrorResId.value = R.string.general_error_message
                errorHandler.log(throwable)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                purchaseErrorResId.value = R.string.general_error_message
                errorHandler.log(throwable)
            }
            // Connection problems share one service message and are not logged, unlike the
            // general-message cases.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.NETWORK_ERROR,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                purchaseErrorResId.value = R.string.service_error_message
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                purchaseErrorResId.value = R.string.feature_not_supported_error_message
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                purchaseErrorResId.value = R.string.billing_not_available
            }
            else -> {
                purchaseErrorResId.value = R.string.general_error_message
                errorHandler.log(throwable)
            }
        }
    }

    /**
     * The result goes to handleAutologinResult along with the original purchase, not to
     * handlePurchaseSuccessful.
     */
    override fun autoLogin(purchase: EpixPurchase) {
        val googlePurchase = purchase as GooglePurchase
        subscriptions.add(
            autoLogin.execute(
                GooglePurchaseParams(googlePurchase.packageName, googlePurchase.sku, googlePurchase.purchaseToken)
            ).observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    { deviceSession: DeviceSession ->
                        handleAutologinResult(deviceSession, purchase)
                    },
                    {
                        // Errors bypass handlePurchaseError, so billing response codes are not
                        // mapped to messages in this flow.
                        errorHandler.onError(it)
                    }
                )
        )
    }

    /**
     * Pairs the Google idToken with a current purchase for a silent login. Because switchMap is
     * used, a new emission from getCurrentPurchases disposes any silent login still running for
     * the previous list.
     */
    override fun frictionlessRestore(idToken: String) {
        subscriptions.add(
            getCurrentPurchases().switchMap {
                if (it.isNotEmpty()) {
                    // Only the first purchase in the list is used to log in; any others are
                    // ignored.
                    val googlePurchase = it.first() as GooglePurchase
                    silentLogin.execute(
                        SilentLoginParams(
                            googlePurchase.packageName,
                            googlePurchase.sku,
                            googlePurchase.purchaseToken,
                            idToken
                        )
                    )
                } else {
                    // An empty purchase list becomes a PurchaseError with code 42, which reaches
                    // handlePurchaseError through the error callback below.
                    Observable.error(PurchaseError(42))
                }
            }.observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    { session: DeviceSession ->
                        handlePurchaseSuccessful(session)
                    },
                    {
                        // An account mismatch publishes its first message to changeGoogleAccount
                        // instead of showing an error resource. All other failures, including
                        // silent-login backend errors without a billing code, go through
                        // handlePurchaseError.
                        if (it is AccountMismatchError) {
                            changeGoogleAccount.value = it.messages.first()
                        } else {
                            handlePurchaseError(it)
                        }
                    }
                )
        )
    }
}
