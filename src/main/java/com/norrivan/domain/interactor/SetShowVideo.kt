/*
 * Sets the show-video preference through the repository's setShowVideo, which takes no value, so
 * params is Unit; getSession goes to UseCase with the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.repository.SharedPreferencesRepository
import io.reactivex.Observable

class SetShowVideo(
    private val preferencesRepository: SharedPreferencesRepository,
    val getSession: GetSessionInteractor,
    val schedulerProvider: SchedulerProvider
) : UseCase<Unit, Unit>(schedulerProvider.executionScheduler, getSession), SetShowVideoInteractor {

    override fun observable(params: Unit): Observable<Unit> {
        return preferencesRepository.setShowVideo()
    }
}
