/*
 * Receives Amazon in-app purchasing callbacks and passes them on to the rest of the app. A
 * purchase response becomes either an AmazonPurchase emitted on a publish subject or a terminal
 * PurchaseError carrying one of the codes below. Purchase update responses are written to the
 * local receipt database in the background and are paged through until the store reports no more.
 * A successful purchase can be emitted only after the user data callback has cached a user id.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.UserDataResponse
import com.norrivan.domain.SchedulerProvider
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseContract
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommonnow.purchase.amazon.db.AmazonPurchaseDB
import com.norrivan.presentationcommonnow.purchase.amazon.db.AmazonPurchaseEntity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

@Suppress("SpellCheckingInspection")
class AmazonPurchasingListener(
        private val purchaseDB: AmazonPurchaseDB,
        private val schedulerProvider: SchedulerProvider
) : PurchasingListener, PurchaseContract.PurchaseListener {

    /**
     * Holds the background database inserts started by onPurchaseUpdatesResponse.
     */
    private val subscriptions = CompositeDisposable()

    /**
     * Integer codes passed into PurchaseError; the view model treats 0 to 4 as store outcomes and
     * 5 as unexpected.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AmazonPurchaseError {
        companion object {
            const val FAILED = 0
            const val ALREADY_PURCHASED = 1
            const val INVALID_SKU = 2
            const val NOT_SUPPORTED = 3
            const val NO_USER_ID = 4
            const val UNKNOWN_ERROR = 5
        }
    }

    /**
     * The callbacks write to this field directly, so their events reach only subscribers of the
     * current subject.
     */
    private var purchaseSubject = PublishSubject.create<EpixPurchase>()
    override val purchasesObservable: PublishSubject<EpixPurchase> get() {
        // A PublishSubject that has errored or completed ignores any further event, so a new one
        // is created once the old one has terminated; subscribers must read this property again
        // after an error to see later purchases.
        if (purchaseSubject.hasThrowable() || purchaseSubject.hasComplete()) {
            purchaseSubject = PublishSubject.create()
        }

        return purchaseSubject
    }

    override fun onProductDataResponse(productDataResponse: ProductDataResponse?) {}

    /**
     * Set only by a successful user data response and never cleared; until it is set, a successful
     * purchase fails with NO_USER_ID.
     */
    var userId: String? = null
    var marketPlace: String? = null
    override fun onUserDataResponse(userDataResponse: UserDataResponse?) {
        if (userDataResponse != null && userDataResponse.requestStatus === UserDataResponse.RequestStatus.SUCCESSFUL) {
            userId = userDataResponse.userData.userId
            marketPlace = userDataResponse.userData.marketplace
        }
    }

    override fun onPurchaseResponse(purchaseResponse: PurchaseResponse?) {
        val status = purchaseResponse?.requestStatus
        // A missing response or status is reported as UNKNOWN_ERROR (code 5), which terminates the
        // current subject like every other error in this method.
        if (purchaseResponse == null || status == null) {
            purchaseSubject.onError(PurchaseError(AmazonPurchaseError.UNKNOWN_ERROR))
            return
        }

        when (status) {
            PurchaseResponse.RequestStatus.SUCCESSFUL -> {
                val receipt = purchaseResponse.receipt

                val usedId = userId
                if (usedId != null) {
                    // The store is told the receipt is fulfilled before the purchase is emitted,
                    // so backend acknowledgement downstream always follows fulfillment.
                    PurchasingService.notifyFulfillment(receipt.receiptId, FulfillmentResult.FULFILLED)

                    purchaseSubject.onNext(AmazonPurchase(usedId, receipt.receiptId))
                } else {
                    // Without a cached user id the receipt is neither fulfilled nor emitted.
                    purchaseSubject.onError(PurchaseError(AmazonPurchaseError.NO_USER_ID))
                }
            }
            PurchaseResponse.RequestStatus.FAILED -> {
                purchaseSubject.onError(PurchaseError(AmazonPurchaseError.FAILED))
            }
            PurchaseResponse.RequestStatus.ALREADY_PURCHASED -> {
                purchaseSubject.onError(PurchaseError(AmazonPurchaseError.ALREADY_PURCHASED))
            }
            PurchaseResponse.RequestStatus.INVALID_SKU -> {
                purchaseSubject.onError(PurchaseError(AmazonPurchaseError.INVALID_SKU))
            }
            PurchaseResponse.RequestStatus.NOT_SUPPORTED -> {
                purchaseSubject.onError(PurchaseError(AmazonPurchaseError.NOT_SUPPORTED))
            }
        }
    }

    /**
     * Passed to getPurchaseUpdates when fetching further pages; false asks the store to continue
     * from the last returned update instead of replaying the full history.
     */
    val reset = false
    override fun onPurchaseUpdatesResponse(purchaseUpdatesResponse: PurchaseUpdatesResponse?) {

        // A null or unsuccessful response is ignored: nothing is stored and no further page is
        // requested.
        if (purchaseUpdatesResponse != null && purchaseUpdatesResponse.requestStatus === PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            subscriptions.add(Observable
                    .fromIterable(purchaseUpdatesResponse.receipts)
                    .map {
                        // Each receipt is stored with the response's user id and marketplace and
                        // is marked valid only when it is neither canceled nor deferred; for
                        // example, a deferred receipt is saved with false.
                        purchaseDB.amazonPurchaseDao().insert(
                                AmazonPurchaseEntity(
                                        it.receiptId,
                                        purchaseUpdatesResponse.userData.userId,
                                        purchaseUpdatesResponse.userData.marketplace,
                                        !it.isCanceled && !it.isDeferred
                                )
                        )
                    }
                    .subscribeOn(schedulerProvider.executionScheduler)
                    .observeOn(schedulerProvider.postExecutionScheduler)
                    .subscribe({ }, { }, {
                        // On completion the whole composite is cleared, disposing any insert
                        // subscription still held in it.
                        subscriptions.clear()
                    }))

            // The next page is requested at once, without waiting for this page's inserts, and it
            // arrives as another call to this method.
            if (purchaseUpdatesResponse.hasMore()) {
                PurchasingService.getPurchaseUpdates(reset)
            }
        }
    }
}
