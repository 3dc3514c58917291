/*
 * Writes the logo url to the settings data store as an Rx stream on the execution scheduler,
 * blocking that scheduler's thread for the suspending write.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.dataStore.SettingsDataStore
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking

/**
 * Keeps the logo url in the settings data store (no url keeps an empty one).
 */
class SaveMgmPlusLogo(
    private val settingsDataStore: SettingsDataStore,
    schedulerProvider: SchedulerProvider
) : UseCase<Unit, SaveMgmPlusLogoParams>(schedulerProvider.executionScheduler), SaveMgmPlusLogoInteractor {

    /**
     * Emits Unit once, when the write returns. An exception thrown by the write ends the stream
     * with that error.
     */
    override fun observable(params: SaveMgmPlusLogoParams): Observable<Unit> = Observable.fromCallable {
        runBlocking { settingsDataStore.saveMgmPlusLogo(params.logoUrl.orEmpty()) }
    }
}
