package com.norrivan.presentationcommon.purchase

import io.reactivex.Observable
import kotlinx.coroutines.runBlocking

/**
 * Also the purchase service of the older purchase view models (PurchaseContract.PurchaseService):
 * purchaseDetails is the Rx form of getPurchaseDetails.
 */
interface StoreBillingService : PurchaseContract.PurchaseService {
    override fun launchFlow(sku: String)
    /**
     * epixPurchase is the existing purchase being replaced, such as one from getPurchaseDetails.
     */
    override fun launchSubscriptionChangeFlow(epixPurchase: EpixPurchase, newSku: String, isUpgrade: Boolean)
    suspend fun getPurchaseDetails(): List<EpixPurchase>

    override val purchaseDetails: Observable<List<EpixPurchase>>
        get() = Observable.fromCallable { runBlocking { getPurchaseDetails() } }
}
