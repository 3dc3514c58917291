/*
 * Fetches one Series for a String parameter from SeriesRepository as an RxJava stream. It is wired
 * into UseCase like the episodes and seasons interactors, with the execution scheduler and session
 * interactor.
 */
package com.norrivan.domain.interactor.series

import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetSessionInteractor
import com.norrivan.domain.interactor.UseCase
import com.norrivan.domain.interactor.resultObservable
import com.norrivan.domain.model.Result
import com.norrivan.domain.model.series.Series
import com.norrivan.domain.repository.series.SeriesRepository

import io.reactivex.Observable

class GetSeries(
        private val seriesRepository: SeriesRepository,
        getSessionInteractor: GetSessionInteractor,
        schedulerProvider: SchedulerProvider)
    : UseCase<Series, String>(schedulerProvider.executionScheduler, getSessionInteractor), GetSeriesInteractor {
    
    /**
     * The parameter passes unchanged to seriesRepository.get, and no mapping is applied to the
     * returned Series.
     */
    override fun observable(params: String): Observable<Series> {
        return resultObservable { seriesRepository.get(params) }
                .switchMap {
                    // A failed Result is turned into a stream error rather than an emitted value,
                    // so downstream code only ever receives a Series.
                    when (it) {
                        is Result.Error ->
                            Observable.error(it.error)
                        is Result.Success ->
                            Observable.just(it.data)
                    }
                }
    }
}
