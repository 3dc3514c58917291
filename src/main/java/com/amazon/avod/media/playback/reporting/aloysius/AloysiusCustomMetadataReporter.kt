package com.amazon.avod.media.playback.reporting.aloysius

import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.events.MediaEventQueue
import com.amazon.avod.media.events.MediaEventReporter
import com.google.common.base.Preconditions

/**
 * A class responsible for reporting Aloysius Custom Metadata through the MediaEventQueue.
 */
class AloysiusCustomMetadataReporter(private val mEventQueue: MediaEventQueue) : MediaEventReporter {
    /**
     * Null until setMediaEventContext is called; reports made before that queue events with a null
     * context.
     */
    private var mMediaEventContext: MediaEventContext? = null

    override fun initialize() {}

    override fun setMediaEventContext(mediaEventContext: MediaEventContext) {
        this.mMediaEventContext = Preconditions.checkNotNull(mediaEventContext)
    }

    /**
     * Reports Custom Metadata.
     *
     * @param customMetadataEvent A `AloysiusCustomMetadataEvent` that contains Customer Metadata event info.
     */
    fun reportMetadata(customMetadataEvent: AloysiusCustomMetadataEvent) {
        mEventQueue.add(customMetadataEvent, mMediaEventContext)
    }

    /**
     * Obtain a copy of this reporter.
     *
     * @return An `AloysiusCustomMetadataReporter` using the same event queue as this `AloysiusCustomMetadataReporter`
     */
    fun getCopy(): AloysiusCustomMetadataReporter {
        // The copy shares the queue but not the context, so setMediaEventContext must be called on
        // it before it reports.
        return AloysiusCustomMetadataReporter(mEventQueue)
    }

    override fun terminate() {}
}
