/*
 * Declares the Koin singletons that connect Google Play Billing to the app's purchase layer. Koin
 * builds each one lazily on first lookup. A lookup can therefore name a type declared further
 * down, as GoogleBillingService does with BillingClient. Billing callbacks flow from BillingClient
 * into the shared GooglePurchaseListener. GooglePurchaseService reads that listener and drives
 * purchases through GoogleBillingService and the domain use cases. The billing-related definitions
 * and the SilentLogin and GetChangePlan use cases all live in one module.
 */
package com.norrivan.presentationcommon.purchase.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.norrivan.domain.di.DeviceProvider
import com.norrivan.domain.di.PlayAgeSignalsProvider
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.repository.SessionRepository
import com.norrivan.domain.useCase.AcknowledgeGoogleDeferredSubscription
import com.norrivan.domain.useCase.AcknowledgePurchase
import com.norrivan.domain.useCase.AutoLogin
import com.norrivan.domain.useCase.GetChangePlan
import com.norrivan.domain.useCase.GetChangePlanImpl
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.SilentLogin
import com.norrivan.domain.useCase.SilentLoginImpl
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatus
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchase
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ActivityLifecycle
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseListener
import com.norrivan.presentationcommon.purchase.PurchaseService
import com.norrivan.presentationcommon.purchase.StoreBillingService
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.binds
import org.koin.dsl.module

val googlePurchaseModule = module {
    // Builds the silent-login use case from the session, device and age-signal providers, for
    // later lookup as SilentLogin.
    single<SilentLogin> {
        SilentLoginImpl(
            sessionRepository = get<SessionRepository>(),
            deviceProvider = get<DeviceProvider>(),
            playAgeSignalsProvider = get<PlayAgeSignalsProvider>(),
            getSession = get<GetSession>(),
        )
    }
    // One instance is registered under both interfaces. The BillingClient gets it as
    // PurchasesUpdatedListener and GooglePurchaseService gets it as PurchaseListener. With two
    // separate singletons, billing updates would reach an instance no one collects from.
    single{ GooglePurchaseListener() } binds arrayOf(PurchaseListener::class, PurchasesUpdatedListener::class)

    // Wraps the BillingClient defined below and runs its work on Dispatchers.IO.
    single<StoreBillingService>{
        GoogleBillingService(
            coroutineContext = Dispatchers.IO,
            activityLifecycle = get<ActivityLifecycle>(),
            billingClient = get<BillingClient>(),
            datadogLogger = get<DatadogLogger>()
        )
    }

    // Reading resources needs androidContext registered in Koin, or this resolution fails.
    // Coordinates purchases, acknowledgement, restore and login, and consumes results from the
    // shared listener above.
    single<PurchaseService>{
        GooglePurchaseService(
            coroutineContext = Dispatchers.IO,
            resources = androidContext().resources,
            trackEvent = get<TrackEvent>(),
            acknowledgePurchase = get<AcknowledgePurchase>(),
            acknowledgeGoogleDeferredSubscription = get<AcknowledgeGoogleDeferredSubscription>(),
            storeBillingService = get<StoreBillingService>(),
            purchasesListener = get<PurchaseListener>(),
            getPurchaseRestorableStatus = get<GetPurchaseRestorableStatus>(),
            restoreUnlinkedPurchase = get<RestoreUnlinkedPurchase>(),
            silentLogin = get<SilentLogin>(),
            autoLogin = get<AutoLogin>(),
            getSession = get<GetSession>(),
            errorHandler = get<ErrorHandler>()
        )
    }

    // Builds the plan-change use case from the purchases repository and the current session, for
    // later lookup as GetChangePlan.
    single<GetChangePlan> {
        GetChangePlanImpl(
            purchasesRepository = get<PurchasesRepository>(),
            getSession = get<GetSession>(),
        )
    }

    // The client sends purchase updates to the shared listener. Pending-purchase support for
    // one-time products is enabled on the builder. Automatic service reconnection lets the client
    // reconnect to Play when its connection drops.
    single<BillingClient> {
        BillingClient.newBuilder(androidContext())
            .setListener(get<PurchasesUpdatedListener>())
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .enableAutoServiceReconnection()
            .build()
    }
}
