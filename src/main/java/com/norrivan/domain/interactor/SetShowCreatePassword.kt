/*
 * Stores the show-create-password flag by forwarding the Boolean to the preferences repository.
 * Unlike SaveApiEnvironment and SetOffer, it also hands getSession to the UseCase constructor
 * along with the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.repository.SharedPreferencesRepository
import io.reactivex.Observable

class SetShowCreatePassword(
    private val preferencesRepository: SharedPreferencesRepository,
    val getSession: GetSessionInteractor,
    val schedulerProvider: SchedulerProvider
) : UseCase<Unit, Boolean>(schedulerProvider.executionScheduler, getSession), SetShowCreatePasswordInteractor {

    override fun observable(params: Boolean): Observable<Unit> {
        return preferencesRepository.setShowCreatePassword(params)
    }
}
