/*
 * Saves the given API environment string through the shared preferences repository, passing it on
 * unchanged and unchecked; the base UseCase receives the provider's execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.repository.SharedPreferencesRepository
import io.reactivex.Observable

class SaveApiEnvironment(
    private val sharedPreferencesRepository: SharedPreferencesRepository,
    schedulerProvider: SchedulerProvider
) : UseCase<Unit, String>(schedulerProvider.executionScheduler), SaveApiEnvironmentInteractor {

    override fun observable(params: String): Observable<Unit> =
        sharedPreferencesRepository.saveApiEnvironment(params)

}
