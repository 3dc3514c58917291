/*
 * Defines how purchase view models, the billing-side purchase service and a purchase listener fit
 * together. The view model starts flows and exposes one-shot events for the view. The service
 * supplies current purchases and launches billing flows. The listener's PublishSubject pushes new
 * purchases, which only reach subscribers already attached.
 */
package com.norrivan.presentationcommon.purchase

import com.norrivan.domain.model.ApiError
import com.norrivan.presentationcommon.StartupScreen
import com.norrivan.presentationcommon.core.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

interface PurchaseContract {

    interface ViewModel {
        val navigateToScreen: SingleLiveEvent<StartupScreen>
        val purchaseErrorResId: SingleLiveEvent<Int>
        val apiErrors: SingleLiveEvent<ApiError>
        val noReceiptFound: SingleLiveEvent<Unit>
        fun startPurchaseFlow(sku: String)
        fun startSubscriptionChangeFlow(newSku: String, isUpgrade: Boolean)
        fun restorePurchase()
        fun stop()
    }

    interface PurchaseService {
        val purchaseDetails: Observable<List<EpixPurchase>>
        fun launchFlow(sku: String)
        fun launchSubscriptionChangeFlow(epixPurchase: EpixPurchase, newSku: String, isUpgrade: Boolean)
    }

    interface PurchaseListener {
        val purchasesObservable: PublishSubject<EpixPurchase>
    }

    companion object {
        const val NO_RECEIPT = 42
    }

}
