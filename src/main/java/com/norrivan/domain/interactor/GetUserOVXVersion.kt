/*
 * Adapts the suspending use case that reads the chosen download quality to the Rx interactor
 * contract, running it on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.OvxQualityEnum
import com.norrivan.domain.useCase.GetUserOvxVersion as GetUserOvxVersionUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetUserOvxVersion use case.
 */
class GetUserOVXVersion(
    private val useCase: GetUserOvxVersionUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<OvxQualityEnum, Unit>(schedulerProvider.executionScheduler), GetUserOvxVersionInteractor {

    /**
     * Each subscription calls the use case once. An error result ends the stream, and auth errors
     * are not retried because no session interactor is given.
     */
    override fun observable(params: Unit): Observable<OvxQualityEnum> =
        dataObservable { useCase(params) }
}
