/*
 * Stores an offer string by delegating straight to the shared preferences repository's setOffer,
 * with no checking here; UseCase gets the provider's execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.repository.SharedPreferencesRepository
import io.reactivex.Observable

class SetOffer(
    private val sharedPreferencesRepository: SharedPreferencesRepository,
    schedulerProvider: SchedulerProvider
) : UseCase<Unit, String>(schedulerProvider.executionScheduler), SetOfferInteractor {

    override fun observable(params: String): Observable<Unit> {
        return sharedPreferencesRepository.setOffer(params)
    }
}
