/*
 * Bridges the billing library's purchase-update callback to an Rx stream. A successful update
 * emits one GooglePurchase per purchase, and a failed one ends the stream with a PurchaseError
 * that carries the response code. Callers subscribe through purchasesObservable, which hands out a
 * new subject once the old one has ended, so subscribers must subscribe again after an error.
 */
package com.norrivan.presentationcommonnow.purchase.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.PurchaseContract
import com.norrivan.presentationcommon.purchase.PurchaseError

import io.reactivex.subjects.PublishSubject

class GooglePurchaseListener : PurchasesUpdatedListener, PurchaseContract.PurchaseListener {
    private var purchaseSubject: PublishSubject<EpixPurchase> = PublishSubject.create()

    // A terminated subject cannot emit again, so a fresh one replaces it
    override val purchasesObservable: PublishSubject<EpixPurchase>
        get() {
            if (purchaseSubject.hasThrowable() || purchaseSubject.hasComplete()) {
                purchaseSubject = PublishSubject.create()
            }
            return purchaseSubject
        }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list with an OK code emits nothing.
                purchases?.forEach { purchase ->
                    purchasesObservable.onNext(purchase.toGooglePurchase())
                }
            }
            else -> {
                // After this, the next read of purchasesObservable makes a new subject, and
                // existing subscribers stay on the ended one.
                purchasesObservable.onError(PurchaseError(billingResult.responseCode))
            }
        }
    }
}
