/*
 * Runs the purchase, restore and subscription-change flows for the startup screens. Each flow
 * first reads the current purchases from the purchase service. It then either passes an existing
 * purchase to the subclass's autoLogin or starts a billing flow and listens for the result.
 * Queries run on the execution scheduler and deliver results on the post-execution scheduler, and
 * results leave through the SingleLiveEvent fields as navigation, error string resources or a
 * no-receipt signal. All subscriptions share one CompositeDisposable, which is cleared by stop()
 * and whenever a purchase listener completes.
 */
package com.norrivan.presentationcommon.purchase

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.OrderServiceEvent
import com.norrivan.domain.interactor.TrackEventInteractor
import com.norrivan.domain.model.ApiError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

abstract class BasePurchaseViewModel(
    private val trackEvent: TrackEventInteractor,
    private val purchasesService: PurchaseContract.PurchaseService,
    private val purchasesListener: PurchaseContract.PurchaseListener,
    private val schedulerProvider: SchedulerProvider,
    private val errorHandler: ErrorHandler
) : PurchaseContract.ViewModel {

    override val navigateToScreen = SingleLiveEvent<StartupScreen>()
    override val purchaseErrorResId = SingleLiveEvent<Int>()
    override val apiErrors = SingleLiveEvent<ApiError>()
    override val noReceiptFound = SingleLiveEvent<Unit>()
    /**
     * CompositeDisposable.clear() disposes every held subscription but keeps the container usable,
     * so a flow can start again after stop().
     */
    protected val subscriptions = CompositeDisposable()

    override fun startPurchaseFlow(sku: String) {
        subscriptions.add(
            getCurrentPurchases()
                .subscribeOn(schedulerProvider.executionScheduler)
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({
                    // If any purchase already exists, only the first one is passed to autoLogin
                    // and no billing flow starts. An empty list launches the purchase for sku.
                    if (it.isNotEmpty()) {
                        autoLogin(it.first())
                    } else {
                        purchaseSubscription(sku)
                    }
                }, errorHandler::onError)
        )
    }

    override fun startSubscriptionChangeFlow(newSku: String, isUpgrade: Boolean) {
        subscriptions.add(
            getCurrentPurchases()
                .subscribeOn(schedulerProvider.executionScheduler)
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({
                    // A current purchase must exist, because first() on an empty list throws. The
                    // first one is the subscription being replaced.
                    changeSubscription(it.first(), newSku, isUpgrade)
                }, errorHandler::onError)
        )
    }

    override fun restorePurchase() {
        subscriptions.add(
            getCurrentPurchases()
                .subscribeOn(schedulerProvider.executionScheduler)
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe({
                    if (it.isNotEmpty()) {
                        autoLogin(it.first())
                    } else {
                        noReceiptFound.value = Unit
                    }
                }, {
                    // Only an error equal to PurchaseError(3) becomes a string resource for the
                    // view. Every other error goes to the shared error handler.
                    when (it) {
                        // 3: billing unavailable response code
                        PurchaseError(3) -> {
                            purchaseErrorResId.value = R.string.billing_not_available
                        }
                        else -> {
                            errorHandler.onError(it)
                        }
                    }
                })
        )
    }

    abstract fun autoLogin(purchase: EpixPurchase)

    override fun stop() {
        subscriptions.clear()
    }

    /**
     * The reset-password case must come before the plain hasUser case, since both need hasUser.
     * For example, hasUser=true with requiresResetPassword=true goes to CREATE_PASSWORD, while
     * hasUser=false goes to DEFAULT.
     */
    protected fun handlePurchaseSuccessful(deviceSession: DeviceSession) {
        when {
            deviceSession.hasUser && deviceSession.requiresResetPassword -> navigateTo(StartupScreen.CREATE_PASSWORD)
            deviceSession.hasUser -> navigateTo(StartupScreen.DEFAULT_ENTITLED)
            else -> navigateTo(StartupScreen.DEFAULT)
        }
    }

    protected fun handleAutologinResult(deviceSession: DeviceSession, epixPurchase: EpixPurchase) {
        when {
            deviceSession.hasUser -> {

                // entitled is compared with true, so both null and false lead to acknowledging the
                // purchase instead of navigating.
                if (deviceSession.entitled == true) {
                    navigateTo(StartupScreen.DEFAULT_ENTITLED)
                } else {
                    acknowledgePurchase(epixPurchase)
                }
            }
            else -> {
                // A session without a user goes to registration whatever its entitlement.
                navigateTo(StartupScreen.REGISTER)
            }
        }
    }

    abstract fun acknowledgePurchase(epixPurchase: EpixPurchase)

    abstract fun acknowledgeSubscriptionDeferred(epixPurchase: EpixPurchase, newSku: String)

    abstract fun handlePurchaseError(throwable: Throwable)

    private fun navigateTo(screen: StartupScreen) {
        navigateToScreen.value = screen
    }

    /**
     * Only moves purchaseDetails emissions onto the execution scheduler. Each caller still adds
     * its own subscribeOn and observeOn.
     */
    protected fun getCurrentPurchases(): Observable<List<EpixPurchase>> {
        return purchasesService.purchaseDetails
            .observeOn(schedulerProvider.executionScheduler)
    }

    private fun purchaseSubscription(sku: String) {
        // The listener subscribes before the flow launches because a PublishSubject does not
        // replay items emitted before subscription.
        startListenForPurchase()
        purchasesService.launchFlow(sku)
        trackEvent.enqueue(OrderServiceEvent(Step.BILLING_DETAILS_STEP))
    }

    private fun startListenForPurchase() {
        subscriptions.add(
            purchasesListener.purchasesObservable
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    {
                        trackEvent.enqueue(OrderServiceEvent(Step.SUCCESS_PAGE_STEP))
                        acknowledgePurchase(it)
                    },
                    { handlePurchaseError(it) }, {
                        // Completion clears every subscription in the shared container, including
                        // any current-purchase query still running.
                        subscriptions.clear()
                    })
        )
    }

    private fun changeSubscription(epixPurchase: EpixPurchase, newSku: String, isUpgrade: Boolean) {
        // Upgrades use the normal listener, which acknowledges the purchase. Other changes use the
        // deferred listener, which hands newSku to acknowledgeSubscriptionDeferred.
        if (isUpgrade) {
            startListenForPurchase()
        } else {
            startListenForDeferredSubscription(newSku)
        }
        purchasesService.launchSubscriptionChangeFlow(epixPurchase, newSku, isUpgrade)
    }

    private fun startListenForDeferredSubscription(newSku: String) {
        subscriptions.add(
            purchasesListener.purchasesObservable
                .observeOn(schedulerProvider.postExecutionScheduler)
                .subscribe(
                    {
                        acknowledgeSubscriptionDeferred(it, newSku)
                    },
                    { handlePurchaseError(it) }, {
                        subscriptions.clear()
                    })
        )
    }
}
