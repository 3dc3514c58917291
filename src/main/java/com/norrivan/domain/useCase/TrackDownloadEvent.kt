/*
 * Use case that takes a download event and returns an API result.
 */
package com.norrivan.domain.useCase

import com.norrivan.domain.ApiResult
import com.norrivan.domain.analytics.events.DownloadEvent
import kotlin.Unit

interface TrackDownloadEvent : UseCase<DownloadEvent, ApiResult<Unit>>
