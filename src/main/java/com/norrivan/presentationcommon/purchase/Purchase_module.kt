/*
 * Registers the purchase use cases, the purchases repository and its data source in a Koin module.
 * Each use case gets the PurchasesRepository bound here through get(). That repository in turn
 * gets the PurchasesDataSource built from Retrofit, so resolution runs from use case down to the
 * network interface.
 */
package com.norrivan.presentationcommon.purchase

import com.norrivan.data.repository.PurchasesDataRepository
import com.norrivan.data.source.PurchasesDataSource
import com.norrivan.domain.repository.PurchasesRepository
import com.norrivan.domain.useCase.AcknowledgeGoogleDeferredSubscription
import com.norrivan.domain.useCase.AcknowledgeGoogleDeferredSubscriptionImpl
import com.norrivan.domain.useCase.AcknowledgePurchase
import com.norrivan.domain.useCase.AcknowledgePurchaseImpl
import com.norrivan.domain.useCase.AutoLogin
import com.norrivan.domain.useCase.AutoLoginImpl
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatus
import com.norrivan.domain.useCase.purchases.GetPurchaseRestorableStatusImpl
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchase
import com.norrivan.domain.useCase.purchases.RestoreUnlinkedPurchaseImpl
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Each single is built lazily on first request and then reused, so the order of definitions within
 * the module does not matter.
 */
val purchaseModule = module {
    single<AutoLogin> {
        AutoLoginImpl(
            sessionRepository = get(),
            deviceProvider = get(),
            playAgeSignalsProvider = get(),
            getSession = get()
        )
    }
    single<AcknowledgePurchase> {
        AcknowledgePurchaseImpl(
            purchasesRepository = get(),
            getSession = get()
        )
    }
    single <GetPurchaseRestorableStatus> {
        GetPurchaseRestorableStatusImpl(
            purchasesRepository = get()
        )
    }
    single <RestoreUnlinkedPurchase> {
        RestoreUnlinkedPurchaseImpl(
            purchasesRepository = get()
        )
    }
    single <AcknowledgeGoogleDeferredSubscription> {
        AcknowledgeGoogleDeferredSubscriptionImpl(
            purchasesRepository = get(),
            getSession = get()
        )
    }
    // Koin resolves sessionDataStore and epixApolloClient by type when this single is first
    // created, and a missing definition fails at that point.
    single<PurchasesRepository> {
        PurchasesDataRepository(
            sessionDataStore = get(),
            purchaseDataSource = get(),
            epixApolloClient = get()
        )
    }
    single<PurchasesDataSource>{
        val retrofit = get<Retrofit>()
        // Retrofit generates a proxy that implements PurchasesDataSource from its annotated
        // methods, using the configuration of the resolved Retrofit instance.
        retrofit.create(PurchasesDataSource::class.java)
    }
}
