/*
 * Starts Amazon purchases by SKU and reports owned purchases from a local receipt database instead
 * of querying the store. Stored rows are filtered and mapped to AmazonPurchase, and subscription
 * change requests are ignored.
 */
package com.norrivan.presentationcommon.purchase.amazon

import com.amazon.device.iap.PurchasingService
import com.norrivan.presentationcommon.purchase.EpixPurchase
import com.norrivan.presentationcommon.purchase.StoreBillingService
import com.norrivan.presentationcommon.purchase.amazon.db.AmazonPurchaseDB
import com.norrivan.presentationcommon.purchase.amazon.db.toAmazonPurchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AmazonBillingService(private val purchaseDB: AmazonPurchaseDB) : StoreBillingService {

    override fun launchFlow(sku: String) {
        PurchasingService.purchase(sku)
    }

    override suspend fun getPurchaseDetails(): List<EpixPurchase> {
        // Switches to the IO dispatcher so the DAO read does not block the caller's thread, and
        // drops rows whose isValid is false before mapping.
        return withContext(Dispatchers.IO) {
            purchaseDB.amazonPurchaseDao().getAll()
                .filter { it.isValid }
                .map { it.toAmazonPurchase() }
        }
    }

    override fun launchSubscriptionChangeFlow(epixPurchase: EpixPurchase, newSku: String, isUpgrade: Boolean) {
        // No-op for Amazon
    }
}
