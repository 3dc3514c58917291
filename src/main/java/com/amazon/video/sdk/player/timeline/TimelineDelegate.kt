/*
 * Routes timeline rebuilding through an open class whose one method passes all five arguments, in
 * order and unchanged, to TimelineImpl's updateTimeline and returns that Timeline; subclasses may
 * override it.
 */
package com.amazon.video.sdk.player.timeline

import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.video.sdk.player.ContentConfig
import com.google.common.collect.Range

/**
 * Class handling the timeline mechanisms for clients.
 */
internal open class TimelineDelegate {
    /**
     * Update the timeline based on the new presentation.
     */
    internal open fun updateTimeline(
        videoPresentation: VideoPresentation?,
        adPlan: AdPlan,
        periodDurationVectors: List<Range<Long>>? = null,
        playbackResources: PlaybackResourcesInterface? = null,
        contentConfig: ContentConfig?,
    ): Timeline {
        // Only the ad plan must be non-null; the period vectors and playback resources default to
        // null when the caller leaves them out.
        return TimelineImpl.updateTimeline(
            videoPresentation,
            adPlan,
            periodDurationVectors,
            playbackResources,
            contentConfig
        )
    }
}
