/*
 * Koin module that wires the splash screen: a view model whose dependencies all come from get()
 * except resources, plus singletons for the tracker, the offer data store, the deeplink processor
 * and the splash-video check. Koin resolves each get() by type when the entry is created, so every
 * requested type must be declared in a loaded module.
 */
package com.norrivan.presentation.splash

import android.content.Context
import com.norrivan.data.dataStore.OfferDataStore
import com.norrivan.data.dataStore.OfferDataStoreImpl
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.useCase.GetShouldShowSplashVideoImpl
import com.norrivan.domain.useCase.GetShouldShowSplashVideo
import com.kochava.tracker.Tracker
import com.kochava.tracker.TrackerApi
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * A single entry is built once on first request and then shared; the viewModel entry gives each
 * owner its own instance.
 */
val splashModule = module {
    viewModel {
        // A type with no matching definition makes Koin throw here, at view model creation, not at
        // startup. Resources come from androidContext(), which must be set when Koin starts.
        SplashViewModel(
            trackEvent = get(),
            getSession = get(),
            changePrivacyPolicies = get(),
            getSettings = get(),
            settingsDataStore = get<SettingsDataStore>(),
            getShouldShowSplashVideo = get(),
            offerDataStore = get(),
            deeplinkProcessor = get(),
            resources = androidContext().resources,
            purchaseService = get(),
            playAgeSignalsProvider = get(),
            datadogLogger = get(),
            errorHandler = get(),
        )
    }

    // Kochava tracker
    single<TrackerApi> { Tracker.getInstance() }

    // DataStore
    single<OfferDataStore> { OfferDataStoreImpl(get<Context>()) }

    // DeeplinkProcessor
    single<DeeplinkProcessor> { KochavaDeeplinkProcessor() }

    // Splash video check: plays once per app version
    single<GetShouldShowSplashVideo> { GetShouldShowSplashVideoImpl(get<SettingsDataStore>()) }
}
