/*
 * Connects Amazon in-app purchasing to the shared purchase service by starting store purchases and
 * reading stored receipts back from the local database.
 */
package com.norrivan.presentationcommonnow.purchase.amazon

import com.amazon.device.iap.PurchasingService
import com.norrivan.presentationcommonnow.purchase.EpixPurchase
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import com.norrivan.presentationcommonnow.purchase.amazon.db.AmazonPurchaseDB
import com.norrivan.presentationcommonnow.purchase.amazon.db.toAmazonPurchase

import io.reactivex.Observable

class AmazonPurchaseService(
    private val purchaseDB: AmazonPurchaseDB
) : PurchaseContract.PurchaseService {

    override fun launchFlow(sku: String) {
        // Returns at once; the outcome arrives later through the registered PurchasingListener's
        // onPurchaseResponse callback.
        PurchasingService.purchase(sku)
    }

    override fun getPurchaseDetails(): Observable<List<EpixPurchase>> {
        // fromCallable runs the query again on each subscription, on the subscriber's thread, and
        // only rows passing isValid are converted to AmazonPurchase.
        return Observable.fromCallable { purchaseDB.amazonPurchaseDao().getAll() }
                .map { purchases -> purchases.filter { purchase -> purchase.isValid() }.map { purchase -> purchase.toAmazonPurchase() } }
    }
}
