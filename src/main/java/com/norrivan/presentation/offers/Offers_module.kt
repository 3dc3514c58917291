/*
 * Registers Koin bindings for the subscription-offer feature: a repository built on the
 * EpixApolloClient, a use case and an interactor held as singletons, and an OffersViewModel
 * created anew on each request. Each binding pulls its dependencies from the container by type.
 * The activity handed to the view model factory is passed on only to the Google purchase view
 * model.
 */
package com.norrivan.presentation.offers

import androidx.appcompat.app.AppCompatActivity
import com.norrivan.data.EpixApolloClient
import com.norrivan.data.repository.SubscriptionOfferDataRepository
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.GetSettingsInteractor
import com.norrivan.domain.interactor.GetSubscriptionOffer
import com.norrivan.domain.interactor.GetSubscriptionOfferInteractor
import com.norrivan.domain.repository.SubscriptionOfferRepository
import com.norrivan.domain.useCase.GetSubscriptionOfferImpl
import com.norrivan.domain.useCase.GetSubscriptionOffer as GetSubscriptionOfferUseCase
import com.norrivan.presentationcommon.core.DatadogLogger
import com.norrivan.presentationcommon.core.ErrorHandler
import com.norrivan.presentationcommon.purchase.google.GooglePurchaseContract
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

val offersModule: Module = module {

    // One instance is shared by every consumer of the repository interface for as long as this
    // Koin container lives.
    single<SubscriptionOfferRepository> {
        SubscriptionOfferDataRepository(
            epixApolloClient = get<EpixApolloClient>()
        )
    }

    // Both arguments are resolved by their parameter types, so matching bindings must exist in the
    // loaded modules or resolution fails when this is first requested.
    single<GetSubscriptionOfferUseCase> { GetSubscriptionOfferImpl(get(), get()) }

    // The use case argument is resolved from the parameter's declared type, and the scheduler
    // provider from a binding declared elsewhere.
    single<GetSubscriptionOfferInteractor> {
        GetSubscriptionOffer(
            useCase = get(),
            schedulerProvider = get<SchedulerProvider>()
        )
    }

    // Callers must pass the activity, as in get { parametersOf(activity) }; it is forwarded so the
    // purchase view model is built for that activity.
    factory { (activity: AppCompatActivity) ->
        OffersViewModel(
            getSubscriptionOffer = get<GetSubscriptionOfferInteractor>(),
            getSettings = get<GetSettingsInteractor>(),
            purchaseViewModel = get<GooglePurchaseContract.GoogleViewModel> { parametersOf(activity) },
            getSession = get<GetSessionInteractor>(),
            errorHandler = get<ErrorHandler>(),
            datadogLogger = get<DatadogLogger>()
        )
    }
}
