/*
 * Koin definitions for Google Play purchasing: the view model is built per activity, while silent
 * login, the purchase listener, purchase service and BillingClient are shared singletons, and the
 * client sends purchase updates to the same listener object.
 */
package com.norrivan.presentationcommonnow.purchase.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.norrivan.domainnow.interactor.SilentLogin
import com.norrivan.domainnow.interactor.SilentLoginInteractor
import com.norrivan.presentationcommonnow.purchase.PurchaseContract
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.parametersOf
import org.koin.dsl.binds
import org.koin.dsl.module

val googlePurchaseModule = module{
    factory<GooglePurchaseContract.GoogleViewModel> { (act: Activity) ->
        GooglePurchaseViewModel(
            get(), get(), get() {
                // The caller's activity is passed on to the view model's third dependency.
                parametersOf(act)
            }, get(), get(), get(), get(), get()
        )
    }
    single<SilentLoginInteractor> {
        SilentLogin(get(),get(),get())
    }
    // One instance serves both interfaces.
    single { GooglePurchaseListener() } binds arrayOf(PurchaseContract.PurchaseListener::class, PurchasesUpdatedListener::class)
    // Built once, keeping the activity given at first resolution.
    single<PurchaseContract.PurchaseService> { (act: Activity) ->GooglePurchaseService(act,get()) }
    single <BillingClient> {
        BillingClient.newBuilder(androidContext())
            .setListener(get())
            .enablePendingPurchases()
            .build()

    }
}
