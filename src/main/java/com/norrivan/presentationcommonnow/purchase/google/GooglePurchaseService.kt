/*
 * Drives Google Play Billing subscriptions through Rx. Each operation first opens a billing
 * connection with connect(), then runs one async query inside switchMap. launchFlow blocks until
 * the details for the SKU arrive, then opens the purchase screen on the held activity.
 * getPurchaseDetails reports owned subscriptions for one package only. Setup and query failures
 * surface as PurchaseError with the billing response code.
 */
package com.norrivan.presentationcommonnow.purchase.google

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.norrivan.presentationcommonnow.purchase.EpixPurchase
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.PurchaseError

import io.reactivex.Observable

class GooglePurchaseService(
    private val activity: Activity,
    private val billingClient: BillingClient
) : PurchaseContract.PurchaseService {
    override fun launchFlow(sku: String) {
        // blockingFirst waits on the calling thread and rethrows a PurchaseError from connecting
        // or querying.
        getProductDetails(sku).blockingFirst().run {
            val billingFlowParams = toBillingFlowParams()
            billingClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    override fun getPurchaseDetails(): Observable<List<EpixPurchase>> {
        // Each subscription starts a new connection, so no state is shared between calls.
        return connect().switchMap {
                // Emits a single list, which may be empty, then completes.
                Observable.create<List<EpixPurchase>> { emitter ->
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
                        emitter.onNext(
                                purchases
                                        .filter { it.packageName == EPIX_NOW_PACKAGE_NAME }
                                        .map { it.toGooglePurchase() }
                        )
                        emitter.onComplete()
                    }
                }
            }
    }

    private fun getProductDetails(sku: String): Observable<SkuDetails> {
        return connect().switchMap {
                Observable.create<SkuDetails> { emitter ->
                    billingClient.querySkuDetailsAsync(sku.toSkuDetailsParams()) { billingResult, skuDetailsList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // Only one SKU is queried, so the first entry holds its details.
                            emitter.onNext(skuDetailsList.first())
                            emitter.onComplete()
                        } else {
                            emitter.onError(PurchaseError(billingResult.responseCode))
                        }
                    }
                }
            }
    }

    /**
     * Emits Unit once the client is ready. A setup failure ends the stream with the response code,
     * and a later disconnect completes it, so nothing reconnects here.
     */
    private fun connect(): Observable<Unit> {
        return Observable.create {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        it.onNext(Unit)
                    } else {
                        it.onError(PurchaseError(billingResult.responseCode))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    it.onComplete()
                }
            })
        }
    }

    private fun SkuDetails.toBillingFlowParams(): BillingFlowParams {
        return BillingFlowParams
                .newBuilder()
                .setSkuDetails(this)
                .build()
    }

    /**
     * Builds a subscription query for only this SKU, which getProductDetails relies on when it
     * takes the first result.
     */
    private fun String.toSkuDetailsParams(): SkuDetailsParams {
        return SkuDetailsParams.newBuilder()
                .setSkusList(listOf(this))
                .setType(BillingClient.SkuType.SUBS)
                .build()
    }

    companion object {
        /**
         * getPurchaseDetails keeps only purchases whose package name equals this.
         */
        private const val EPIX_NOW_PACKAGE_NAME = "com.norrivan.epix.now"
    }
}
