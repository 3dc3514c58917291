package com.amazon.avod.media.playback.reporting.aloysius

import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.MediaEventReporter
import dagger.internal.Preconditions

/**
 * A class responsible for reporting Aloysius Custom Metrics through the MediaEventQueue.
 */
class AloysiusCustomMetricsReporter(private val mEventQueue: MediaEventQueue) : MediaEventReporter {
    private var mMediaEventContext: MediaEventContext? = null

    override fun initialize() {}

    override fun setMediaEventContext(mediaEventContext: MediaEventContext) {
        // Throws NullPointerException on null instead of storing it.
        this.mMediaEventContext = Preconditions.checkNotNull(mediaEventContext)
    }

    /**
     * Reports Custom metrics.
     *
     * @param customMetricsEvent A `AloysiusCustomMetricsEvent` that contains Custom metrics event info.
     */
    fun reportMetrics(customMetricsEvent: AloysiusCustomMetricsEvent) {
        // Passes a null context if setMediaEventContext has not yet been called.
        mEventQueue.add(customMetricsEvent, mMediaEventContext)
    }

    override fun terminate() {}
}
