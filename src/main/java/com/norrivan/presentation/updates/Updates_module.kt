/*
 * Registers the update feature's Koin singletons: the analytics tracker over TrackEvent, and the
 * data store over the application context. It also registers InAppUpdateManager, built from those
 * two plus ErrorHandler, all resolved from the Koin graph.
 */
package com.norrivan.presentation.updates

import com.norrivan.presentationcommon.analytics.TrackEvent
import com.norrivan.presentationcommon.core.ErrorHandler
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val updatesModule = module {

    single<InAppUpdateAnalyticsTracker> {
        InAppUpdateAnalyticsTrackerImpl(get<TrackEvent>())
    }

    single<InAppUpdatesDataStore> {
        InAppUpdatesDataStoreImpl(androidContext())
    }

    single<InAppUpdateManager> {
        InAppUpdateManager(
            get<InAppUpdateAnalyticsTracker>(),
            get<InAppUpdatesDataStore>(),
            get<ErrorHandler>()
        )
    }
}
