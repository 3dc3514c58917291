/*
 * Koin module wiring Amazon purchasing: one listener singleton serving both listener interfaces, a
 * Room database singleton, the billing service, the plan-change use case and the purchase service.
 */
package com.norrivan.presentationcommon.purchase.amazon

import androidx.room.Room
import com.amazon.device.iap.PurchasingListener
import com.norrivan.domain.useCase.GetChangePlan
import com.norrivan.domain.useCase.GetChangePlanImpl
import com.norrivan.presentationcommon.purchase.PurchaseListener
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.StoreBillingService
import com.norrivan.presentationcommon.purchase.amazon.db.AmazonPurchaseDB
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.binds
import org.koin.dsl.module

val amazonPurchaseModule = module {
    // Both interfaces are bound to the same singleton, so user data stored through one is seen by
    // code reading the other's flow.
    single { AmazonPurchasingListener(get(), get()) } binds arrayOf(PurchaseListener::class,
        PurchasingListener::class)

    single {
        Room
            .databaseBuilder(androidContext(), AmazonPurchaseDB::class.java, "amazon_purchase.db")
            .fallbackToDestructiveMigrationFrom(true)
            .build()
    }

    single<StoreBillingService> { AmazonBillingService(get()) }

    single<GetChangePlan> { GetChangePlanImpl(get(), get()) }

    single<PurchaseService> {
        // Each get() resolves a singleton by its parameter's type, and the work runs on the IO
        // dispatcher.
        AmazonPurchaseService(
            coroutineContext = Dispatchers.IO,
            resources = androidContext().resources,
            trackEvent = get(),
            acknowledgePurchase = get(),
            storeBillingService = get(),
            purchasesListener = get(),
            getPurchaseRestorableStatus = get(),
            restoreUnlinkedPurchase = get(),
            autoLogin = get(),
            getSession = get(),
            errorHandler = get()
        )
    }
}
