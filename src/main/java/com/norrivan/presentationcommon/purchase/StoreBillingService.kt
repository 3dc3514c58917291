package com.norrivan.presentationcommon.purchase

interface StoreBillingService {
    fun launchFlow(sku: String)
    /**
     * epixPurchase is the existing purchase being replaced, such as one from getPurchaseDetails.
     */
    fun launchSubscriptionChangeFlow(epixPurchase: EpixPurchase, newSku: String, isUpgrade: Boolean)
    suspend fun getPurchaseDetails(): List<EpixPurchase>
}
