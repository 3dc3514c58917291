/*
 * Contract for starting store purchases, subscription changes and purchase restores, with outcomes
 * delivered through a shared response stream instead of return values.
 */
package com.norrivan.presentationcommon.purchase

import com.norrivan.domain.model.RestorablePurchaseStatus
import kotlinx.coroutines.flow.SharedFlow

/*==============================================================================
  Purchase Service
 -----------------------------------------------------------------------------
  This purchase service is responsible for launching the billing flow.
==============================================================================*/
interface PurchaseService {
    /**
     * The start methods return Unit, so callers learn about success or error only by collecting
     * this flow.
     */
    val response: SharedFlow<PurchaseServiceResponse>
    suspend fun startPurchaseFlow(sku: String)
    suspend fun  startSubscriptionChangeFlow(newSku: String, isUpgrade: Boolean)
    suspend fun getPurchaseRestorableStatus():  RestorablePurchaseStatus
    fun restorePurchase()
    suspend fun restoreUnlinkedPurchase()
    fun frictionlessRestore(idToken: String)

}
