/*
 * Saves the download-quality choice through the suspending use case and echoes the choice back,
 * running on the execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import kotlinx.coroutines.runBlocking
import com.norrivan.domain.useCase.SetUserOvxVersion as SetUserOvxVersionUseCase
import io.reactivex.Observable

/**
 * The Rx form of the SetUserOvxVersion use case; emits the saved choice.
 */
class SetUserOvxVersion(
    private val useCase: SetUserOvxVersionUseCase,
    schedulerProvider: SchedulerProvider
) : UseCase<Boolean, Boolean>(schedulerProvider.executionScheduler), SetUserOvxVersionInteractor {

    /**
     * The use case's own result is dropped, because map always emits params: saving true emits
     * true whatever the call returned. A thrown exception ends the stream.
     */
    override fun observable(params: Boolean): Observable<Boolean> =
        Observable.fromCallable { runBlocking { useCase(params) } }.map { params }
}
