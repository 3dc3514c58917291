/*
 * Turns Play Billing purchase callbacks into a flow of purchase results for other purchase code to
 * collect. The billing client calls onPurchasesUpdated, which writes each outcome into one shared
 * state flow, and purchasesFlow exposes that flow read-only. The flow starts at null, so
 * collectors must treat null as "no result yet".
 */
package com.norrivan.presentationcommon.purchase.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.norrivan.presentationcommon.purchase.PurchaseError
import com.norrivan.presentationcommon.purchase.PurchaseListener
import com.norrivan.presentationcommon.purchase.StorePurchaseResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implements both interfaces so one instance can be the billing client's callback and the flow
 * source that purchase code observes.
 */
class GooglePurchaseListener : PurchaseListener, PurchasesUpdatedListener {
    private val _purchasesFlow: MutableStateFlow<StorePurchaseResponse?> = MutableStateFlow(null)
    override val purchasesFlow: Flow<StorePurchaseResponse?>
        get() = _purchasesFlow

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Each purchase overwrites the state value, so when several arrive together a
            // collector may see only the last one. An OK result with null purchases emits nothing.
            purchases?.forEach {
                _purchasesFlow.value = StorePurchaseResponse.Success(purchase = it.toGooglePurchase())
            }
        } else {
            // Any non-OK code, user cancellation included, becomes an error carrying the raw
            // response code.
            _purchasesFlow.value = StorePurchaseResponse.Error(
                error = PurchaseError(billingResult.responseCode)
            )
        }
    }
}
