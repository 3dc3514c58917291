/*
 * Exposes the coroutine GetMenu use case as an Observable of menu items. observable forwards Unit
 * to it through dataObservable on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.model.MenuItem
import com.norrivan.domain.useCase.GetMenu as GetMenuUseCase
import io.reactivex.Observable

/**
 * The Rx form of the GetMenu use case.
 */
class GetMenu(
    private val useCase: GetMenuUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<List<MenuItem>, Unit>(schedulerProvider.executionScheduler), GetMenuInteractor {

    override fun observable(params: Unit): Observable<List<MenuItem>> =
        dataObservable { useCase(params) }
}
