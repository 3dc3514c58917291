/*
 * Runs store purchase flows (new subscription, subscription change and restore) on top of a store
 * billing service, and publishes the screen to show next through a shared flow. Each entry point
 * first asks the store for current purchases: if one exists it goes to auto-login, otherwise it
 * launches a billing flow and ensures a single listener coroutine is collecting purchase results.
 * Before each flow, startListenForPurchase sets isUpgradeAux and newSkuAux, and the listener reads
 * them to choose between immediate and deferred acknowledgment. Subclasses supply the
 * store-specific acknowledgment, auto-login and purchase-error handling.
 */
package com.norrivan.presentationcommon.purchase

import android.content.res.Resources
import com.norrivan.domain.extractData
import com.norrivan.domain.analytics.Step
import com.norrivan.domain.analytics.events.OrderServiceEvent
import com.norrivan.domain.model.ConflictError
import com.norrivan.domain.model.DeviceSession
import com.norrivan.domain.model.RestorablePurchaseStatus
import com.norrivan.domain.useCase.AmazonPurchasesParams
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GooglePurchaseParams
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatus
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchase
import com.norrivan.presentationcommon.R
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.builders.runCoroutine
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.amazon.AmazonPurchase
import com.norrivan.presentationcommon.purchase.google.GooglePurchase
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest

abstract class BasePurchaseService(
    private val resources: Resources,
    private val coroutineContext: CoroutineContext,
    val trackEvent: TrackEvent,
    private val storeBillingService: StoreBillingService,
    private val purchasesListener: PurchaseListener,
    private val getPurchaseRestorableStatus: GetPurchaseRestorableStatus,
    private val restoreUnlinkedPurchase: RestoreUnlinkedPurchase,
    private val getSession: GetSession,
    private val errorHandler: ErrorHandler,
) : PurchaseService {

    /**
     * These are rewritten by startListenForPurchase at the start of every flow and read by the
     * listener only when a Success arrives, so the values current at delivery time decide the
     * branch.
     */
    var isUpgradeAux = true
    var newSkuAux: String? = null

    /**
     * With no replay configured, a result emitted while nobody is collecting is dropped.
     */
    override val response: MutableSharedFlow<PurchaseServiceResponse> = MutableSharedFlow()

    /**
     * While this job is active it is reused, so starting several flows never stacks up duplicate
     * collectors.
     */
    private var purchaseListenerJob: Job? = null

    /**
     * An existing store purchase goes to auto-login with the first one instead of starting a
     * second purchase.
     */
    override suspend fun startPurchaseFlow(sku: String) {
        val purchases = getCurrentPurchases()
        if (purchases.isNotEmpty()) {
            autoLogin(purchases.first())
        } else {
            purchaseSubscription(sku)
        }
    }

    /**
     * Expects at least one current purchase; the first one is the subscription being replaced.
     */
    override suspend fun startSubscriptionChangeFlow(newSku: String, isUpgrade: Boolean) {
        val purchases = getCurrentPurchases()
        changeSubscription(purchases.first(), newSku, isUpgrade)
    }

    /**
     * With no store purchase, the session decides the result: an age-restricted session goes to
     * DEFAULT, any other goes to OFFERS.
     */
    override fun restorePurchase() {
        runCoroutine(CoroutineScope(coroutineContext), {
            val purchases = getCurrentPurchases()
            if (purchases.isNotEmpty()) {
                autoLogin(purchases.first())
            } else {
                val session: DeviceSession = getSession(Unit).extractData()
                if (session.ageRestricted) {
                    sendResult(PurchaseServiceResponse.Success(StartupScreen.DEFAULT))
                } else {
                    sendResult(PurchaseServiceResponse.Success(StartupScreen.OFFERS))
                }
            }
        }, {
            // PurchaseError failures go to the subclass handler, and any other failure goes to the
            // shared error handler.
            when (it) {
                is PurchaseError -> handlePurchaseError(it)

                else -> errorHandler.onError(it)
            }
        })
    }

    /**
     * Builds store-specific parameters from the first purchase; with no purchase, or a purchase of
     * another type, the default status is returned without a backend call.
     */
    override suspend fun getPurchaseRestorableStatus(): RestorablePurchaseStatus {
        return when (val currentPurchase = getCurrentPurchases().firstOrNull()) {
            is GooglePurchase -> {
                getPurchaseRestorableStatus(
                    GooglePurchaseParams(
                        packageName = currentPurchase.packageName,
                        subscriptionId = currentPurchase.sku,
                        purchaseToken = currentPurchase.purchaseToken
                    )
                ).extractData()
            }

            is AmazonPurchase -> {
                getPurchaseRestorableStatus(
                    AmazonPurchasesParams(
                        userId = currentPurchase.userId,
                        receiptId = currentPurchase.receiptId
                    )
                ).extractData()
            }

            else -> RestorablePurchaseStatus()
        }
    }

    /**
     * Only Google purchases are restored; in every other case nothing is called and no result is
     * sent.
     */
    override suspend fun restoreUnlinkedPurchase() {
        val currentPurchase = getCurrentPurchases().firstOrNull()
        if (currentPurchase is GooglePurchase) {
            restoreUnlinkedPurchase(
                GooglePurchaseParams(
                    packageName = currentPurchase.packageName,
                    subscriptionId = currentPurchase.sku,
                    purchaseToken = currentPurchase.purchaseToken
                )
            ).extractData()

            // The DEFAULT_ENTITLED result is sent only after extractData returns for the restore
            // call.
            sendResult(PurchaseServiceResponse.Success(StartupScreen.DEFAULT_ENTITLED))
        }
    }

    /**
     * entitled is nullable, so a user whose entitled value is null is routed like a non-entitled
     * one. Examples: hasUser=true, entitled=null goes to OFFERS; hasUser=true, entitled=true goes
     * to DEFAULT_ENTITLED; hasUser=false goes to DEFAULT.
     */
    protected fun handlePurchaseSuccessful(deviceSession: DeviceSession) {
        val nextScreen = if (deviceSession.hasUser && deviceSession.entitled != true) {
            StartupScreen.OFFERS
        } else if (deviceSession.hasUser) {
            StartupScreen.DEFAULT_ENTITLED
        } else {
            StartupScreen.DEFAULT
        }
        sendResult(PurchaseServiceResponse.Success(nextScreen))
    }

    fun handleAcknowledgePurchaseError(it: Throwable) {
        when (it) {
            is ConflictError -> {
                // A server-provided conflict message is preferred; the localized "already owned"
                // text is used only when the message list is empty.
                val msg = it.messages.firstOrNull()
                    ?: resources.getString(R.string.item_already_owned)
                sendResult(PurchaseServiceResponse.Error(msg))
            }

            else -> errorHandler.onError(it)
        }
    }

    /**
     * A user who is already entitled skips acknowledgment. A user without entitlement gets the
     * purchase acknowledged. With no user, registration is requested first.
     */
    open fun handleAutologinResult(
        deviceSession: DeviceSession,
        epixPurchase: EpixPurchase,
    ) {
        if (deviceSession.hasUser && deviceSession.entitled == true) {
            sendResult(PurchaseServiceResponse.Success(StartupScreen.DEFAULT_ENTITLED))
        } else if (deviceSession.hasUser) {
            acknowledgePurchase(epixPurchase)
        } else {
            sendResult(PurchaseServiceResponse.Success(StartupScreen.REGISTER))
        }
    }

    /**
     * Emits on a new coroutine so that non-suspending callers can publish results.
     */
    fun sendResult(result: PurchaseServiceResponse) {
        runCoroutine(CoroutineScope(coroutineContext), {
            response.emit(result)
        }, errorHandler::onError)
    }

    protected suspend fun getCurrentPurchases(): List<EpixPurchase> =
        storeBillingService.getPurchaseDetails()


    private fun purchaseSubscription(sku: String) {
        // The listener is started before the billing UI launches so the collector is in place when
        // the store reports back. Its default isUpgrade=true makes a new purchase get acknowledged
        // immediately.
        startListenForPurchase()
        storeBillingService.launchFlow(sku)
        trackEvent.enqueue(OrderServiceEvent(step = Step.BILLING_DETAILS_STEP))
    }

    private fun startListenForPurchase(
        isUpgrade: Boolean = true,
        newSku: String = "",
    ) {
        isUpgradeAux = isUpgrade
        newSkuAux = newSku
        // If a listener is still running, only the flags above change and the existing collector
        // picks them up.
        val activeJob = purchaseListenerJob?.isActive == true
        if (!activeJob) {
            purchaseListenerJob = CoroutineScope(coroutineContext).launch {
                try {
                    // collectLatest cancels the handling of an earlier response when a newer one
                    // arrives; null responses are ignored.
                    purchasesListener.purchasesFlow.collectLatest { purchaseResponse ->
                        if (purchaseResponse != null) {
                            when (purchaseResponse) {
                                is StorePurchaseResponse.Success -> {
                                    trackEvent.enqueue(OrderServiceEvent(step = Step.SUCCESS_PAGE_STEP))
                                    if (isUpgradeAux) {
                                        acknowledgePurchase(purchaseResponse.purchase)
                                    } else {
                                        // The var is copied to a local so the null check holds
                                        // even if a new flow rewrites newSkuAux during handling.
                                        val thisNewSku = newSkuAux
                                        if (thisNewSku != null) {
                                            acknowledgeSubscriptionDeferred(
                                                purchaseResponse.purchase,
                                                thisNewSku
                                            )
                                        }
                                    }
                                }

                                is StorePurchaseResponse.Error -> handlePurchaseError(purchaseResponse.error)
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that cancelling the job stops collection instead
                    // of being reported as a purchase error.
                    throw e
                } catch (e: Throwable) {
                    // Any other failure ends collection, so the job becomes inactive and the next
                    // flow starts a fresh listener.
                    handlePurchaseError(e)
                }
            }
        }
    }

    private fun changeSubscription(
        epixPurchase: EpixPurchase,
        newSku: String,
        isUpgrade: Boolean,
    ) {
        // When isUpgrade is false, a successful change is routed to
        // acknowledgeSubscriptionDeferred with newSku instead of immediate acknowledgment.
        startListenForPurchase(isUpgrade, newSku)
        storeBillingService.launchSubscriptionChangeFlow(epixPurchase, newSku, isUpgrade)
    }

    abstract fun acknowledgePurchase(epixPurchase: EpixPurchase)

    abstract fun acknowledgeSubscriptionDeferred(
        epixPurchase: EpixPurchase,
        newSku: String,
    )

    abstract fun autoLogin(purchase: EpixPurchase)

    /**
     * The base class does nothing here; a subclass must override this for the flow to have any
     * effect.
     */
    override fun frictionlessRestore(idToken: String) {
    }

    abstract fun handlePurchaseError(throwable: Throwable)

}
