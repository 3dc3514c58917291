/*
 * Koin module that wires the offer repository and the offer use case as singletons, then builds a
 * view model from them plus dependencies registered in other modules.
 */
package com.norrivan.presentation.choosePlan

import com.norrivan.data.EpixApolloClient
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.data.repository.SubscriptionOfferDataRepository
import com.norrivan.domain.repository.SubscriptionOfferRepository
import com.norrivan.domain.useCase.GetSession
import com.norrivan.domain.useCase.GetSettings
import com.norrivan.domain.useCase.GetSubscriptionOffer
import com.norrivan.domain.useCase.GetSubscriptionOfferImpl
import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.PurchaseService
import org.koin.core.module.Module
import org.koin.dsl.module

val choosePlanModule: Module = module {
    single<SubscriptionOfferRepository> { SubscriptionOfferDataRepository(get<EpixApolloClient>()) }

    // Koin resolves get lazily, so declaration order doesn't matter, but GetSession must be
    // declared in another loaded module or resolution fails at first request.
    single<GetSubscriptionOffer> { GetSubscriptionOfferImpl(get<SubscriptionOfferRepository>(), get<GetSession>()) }

    // factory builds a new ChoosePlanViewModel for each request, while the use case passed in
    // stays the shared singleton.
    factory {
        ChoosePlanViewModel(
            get<GetSubscriptionOffer>(),
            get<GetSettings>(),
            get<GetSession>(),
            get<TrackEvent>(),
            get<OfferDataStore>(),
            get<PurchaseService>(),
            get<ErrorHandler>(),
            get<DatadogLogger>()
        )
    }
}
