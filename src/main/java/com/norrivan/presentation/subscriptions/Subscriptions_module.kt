/*
 * Registers the subscription view models and the use cases they depend on with Koin. Each get() is
 * resolved by type from loaded definitions, so constructor parameter order must match the declared
 * types.
 */
package com.norrivan.presentation.subscriptions

import com.norrivan.domain.useCase.GetChangePlan
import com.norrivan.domain.useCase.GetChangePlanImpl
import com.norrivan.domain.useCase.GetSubscriptionStatus
import com.norrivan.domain.useCase.GetSubscriptionStatusImpl
import com.norrivan.domain.useCase.UnlinkProvider
import com.norrivan.domain.useCase.UnlinkProviderImpl
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanViewModel
import com.norrivan.presentation.subscriptions.manageSubscriptions.SubscriptionDetailsViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val subscriptionsModule = module {
    // View models are built per owner by Koin, while the use cases below are singletons bound to
    // their interfaces.
    viewModel { SubscriptionDetailsViewModel(get(), get(), get(), get()) }
    viewModel { ChangePlanViewModel(get(), get(), get(), get(), get()) }
    single<GetChangePlan> {
        GetChangePlanImpl(
            get(),
            get()
        )
    }

    single<UnlinkProvider> {
        UnlinkProviderImpl(get(), get())
    }

    single<GetSubscriptionStatus> {
        // The action list is passed directly, not resolved through Koin.
        GetSubscriptionStatusImpl(get(), supportedSubscriptionActions, get())
    }
}
