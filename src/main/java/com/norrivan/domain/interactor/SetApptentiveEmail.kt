/*
 * Passes the given email string unchanged to the interactions repository's setUserEmail and
 * returns that observable as is; the base UseCase gets the provider's execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.repository.InteractionsRepository
import io.reactivex.Observable

class SetApptentiveEmail(
    private val interactionsRepository: InteractionsRepository,
    val schedulerProvider: SchedulerProvider
) : UseCase<Unit, String>(schedulerProvider.executionScheduler), SetApptentiveEmailInteractor {

    override fun observable(params: String): Observable<Unit> {
        return interactionsRepository.setUserEmail(params)
    }
}
