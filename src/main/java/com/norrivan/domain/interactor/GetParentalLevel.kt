/*
 * Exposes the coroutine GetParentalLevel use case as an Observable of the parental levels
 * collection. Note that it implements ParentalLevelInteractor, and observable forwards Unit
 * through dataObservable.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.ParentalLevelsCollection
import com.norrivan.domain.useCase.GetParentalLevel as GetParentalLevelUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetParentalLevel use case.
 */
class GetParentalLevel(
    private val useCase: GetParentalLevelUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<ParentalLevelsCollection, Unit>(schedulerProvider.executionScheduler), ParentalLevelInteractor {

    override fun observable(params: Unit): Observable<ParentalLevelsCollection> =
        dataObservable { useCase(params) }
}
