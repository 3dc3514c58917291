/*
 * Loads the episode list for a String parameter from EpisodesRepository as an RxJava stream. The
 * scheduler's executionScheduler and the session interactor go to UseCase, and this class supplies
 * only observable, which unwraps each repository Result.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.interactor.resultObservable
import com.norrivan.domain.model.Result
import com.norrivan.domain.model.series.Episode
import com.norrivan.domain.repository.series.EpisodesRepository

import io.reactivex.Observable

class GetEpisodes(
        private val episodesRepository: EpisodesRepository,
        getSessionInteractor: GetSessionInteractor,
        schedulerProvider: SchedulerProvider)
    : UseCase<List<Episode>, String>(schedulerProvider.executionScheduler, getSessionInteractor), GetEpisodesInteractor {
    override fun observable(params: String): Observable<List<Episode>> {
        return resultObservable { episodesRepository.get(params) }
                .switchMap {
                    // A Success emits its list once. An Error ends the stream with the carried
                    // error, so subscribers get it in onError and never as an item.
                    when (it) {
                        is Result.Error ->
                            Observable.error(it.error)
                        is Result.Success ->
                            Observable.just(it.data)
                    }
                }
    }
}
