/*
 * Provides the ExoPlayer user agent string, built from the context and the name "Epix", as a
 * one-value Rx use case on the execution scheduler.
 */
package com.norrivan.presentation.core

import android.content.Context
import com.norrivan.domain.SchedulerProvider
import com.norrivan.domain.interactor.GetUserAgentInteractor
import com.norrivan.domain.interactor.UseCase
import com.google.android.exoplayer2.util.Util
import io.reactivex.Observable

class GetUserAgent(
    private val context: Context,
    schedulerProvider: SchedulerProvider
) :
    UseCase<String, Unit>(schedulerProvider.executionScheduler), GetUserAgentInteractor {
    /**
     * Observable.just takes an already computed value, so the user agent is built when
     * observable() is called.
     */
    override fun observable(params: Unit): Observable<String> = Observable.just(Util.getUserAgent(context, "Epix"))
}
