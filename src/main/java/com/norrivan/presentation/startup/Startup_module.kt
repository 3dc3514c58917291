/*
 * Registers StartupViewModel with Koin. Each argument is resolved by type with get(), so all six
 * must be bound in a loaded module or creation fails at runtime.
 */
package com.norrivan.presentation.startup

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Startup (landing) screen bindings: the view model gets a new instance per owner. The top app bar
 * view model is bound in appModule.
 */
val startupModule = module {
    viewModel {
        StartupViewModel(
            settingsDatastore = get(),
            getSettings = get(),
            trackEvent = get(),
            getSession = get(),
            purchaseService = get(),
            errorHandler = get(),
        )
    }
}
