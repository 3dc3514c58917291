/*
 * Reads four settings flows and combines their current values into one Preferences snapshot each
 * time the observable is subscribed.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.dataStore.SettingsDataStore
import com.norrivan.domain.model.Preferences
import io.reactivex.Observable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The stored preferences, as the settings data store holds them (OVX is on unless stored off).
 */
class GetPreferences(
    private val settingsDataStore: SettingsDataStore,
    schedulerProvider: SchedulerProvider
) : UseCase<Preferences, Unit>(schedulerProvider.executionScheduler), GetPreferencesInteractor {

    /**
     * fromCallable defers the reads until subscription. Each subscriber therefore gets a fresh
     * snapshot as a single emission followed by completion.
     */
    override fun observable(params: Unit): Observable<Preferences> = Observable.fromCallable {
        // runBlocking bridges the suspending first() calls and blocks the subscribing thread until
        // all four reads finish, one after another. If a flow completes without emitting, first()
        // throws, and fromCallable delivers that as onError.
        runBlocking {
            Preferences(
                showCaptions = settingsDataStore.getSubtitlesEnabledStatus().first(),
                ovxEnabled = settingsDataStore.getOvxEnabledStatus().first() ?: true,
                mgmPlusLogo = settingsDataStore.getMgmPlusLogo().first(),
                startupVideoUrl = settingsDataStore.getStartupVideoUrl().first()
            )
        }
    }
}
