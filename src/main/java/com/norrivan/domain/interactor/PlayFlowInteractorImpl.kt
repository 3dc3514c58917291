/*
 * Asks the PlayFlow use case for the next play-flow action and delivers it as an Rx stream on the
 * execution scheduler.
 */
package com.norrivan.domain.interactor

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.playFlowActions.PlayFlowAction
import io.reactivex.Observable

/**
 * The Rx form of the PlayFlow use case: the next play-flow action for a playlist.
 */
class PlayFlowInteractorImpl(
    private val playFlow: PlayFlow,
    schedulerProvider: SchedulerProvider
) : UseCase<PlayFlowAction, PlayFlowParams>(schedulerProvider.executionScheduler), PlayFlowInteractor {

    /**
     * playFlow is invoked with the params as given. An error result ends the stream without an
     * auth retry.
     */
    override fun observable(params: PlayFlowParams): Observable<PlayFlowAction> =
        dataObservable { playFlow(params) }
}
