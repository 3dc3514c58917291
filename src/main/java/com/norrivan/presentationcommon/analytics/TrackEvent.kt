/*
 * A use case that turns an Event into an ApiResult, plus an enqueue entry point.
 */
package com.norrivan.presentationcommon.analytics

import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.Event
import com.norrivan.domain.useCase.UseCase

interface TrackEvent : UseCase<Event, ApiResult<Unit>> {
    fun enqueue(event: Event)
}
