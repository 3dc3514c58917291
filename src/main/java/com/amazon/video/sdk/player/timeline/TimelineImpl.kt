/*
 * Turns a video presentation, its ad plan and its playback resources into an ordered list of
 * timeline items. updateTimeline picks one of three builders. Recap items come from period ranges.
 * A live stream yields one item in epoch milliseconds. A feature interleaves content segments with
 * one item per ad clip. Feature items carry two sets of times: content-relative times, which do
 * not advance during ads, and absolute stream times, which include ads. For live and feature
 * timelines, extractContentMetadata builds the metadata once and every content item of that
 * timeline shares it.
 */
package com.amazon.video.sdk.player.timeline

import com.amazon.avod.ads.api.AdClipType
import com.amazon.avod.media.ads.AdPlan
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.contentconfig.isLiveLinear
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.player.timeline.metadata.MultiviewMetadataModel
import com.google.common.collect.Range
import java.util.Locale

data class TimelineImpl(override val items: List<TimelineItem> = emptyList()): Timeline {

    companion object {

        /**
         * Name of the Service that indicates the Ad as Draper Ad
         *
         */
        const val DRAPER_SERVICE = "atvdraperschedulingservice"
        /**
         * Start time of an [AdClip] inside the Ad Break.
         * Always start from the start of the break in the timeline
         *
         */
        const val AD_CLIP_START_TIME_MS = 0L

        /**
         * Builds the Timeline for the given presentation: a recap, live or feature timeline.
         * Returns an empty Timeline when there is no presentation.
         */
        internal fun updateTimeline(
            videoPresentation: VideoPresentation?,
            adPlan: AdPlan,
            periodDurationVectors: List<Range<Long>>? = null,
            playbackResources: PlaybackResourcesInterface? = null,
            contentConfig: ContentConfig?
        ): Timeline {
            // A null presentation yields a timeline with an empty item list rather than null.
            return if (videoPresentation == null) {
                TimelineImpl()
            } else {
                // The recap check comes first, so a recap request is built from period ranges even
                // if it is also flagged live; the ad plan, playback resources and config are not
                // used in that case.
                if (videoPresentation.specification.isRapidRecapRequest()) {
                    updateRecapTimeline(videoPresentation, periodDurationVectors)
                } else if (videoPresentation.specification.isLiveStream) {
                    updateLiveTimeline(videoPresentation, extractContentMetadata(playbackResources, contentConfig))
                } else {
                    updateFeatureTimeline(adPlan, videoPresentation, extractContentMetadata(playbackResources, contentConfig))
                }
            }
        }

        private fun extractContentMetadata(
            playbackResources: PlaybackResourcesInterface?,
            contentConfig: ContentConfig?
        ): ContentMetadata {
            // Every input here may be absent: missing resources give empty timecodes and null
            // mosaic, multiview and session values, and a null config counts as not live linear.
            val imageMosaicMetadata = playbackResources?.xrayMetadata?.orNull()
            val playbackTimecodes = playbackResources?.transitionTimecodeEvents ?: emptyList()
            val isLiveLinear = contentConfig?.isLiveLinear() ?: false
            // The session id is taken only from the first content URL.
            val sessionId =  playbackResources?.audioVideoUrls?.orNull()?.contentUrls?.firstOrNull()?.sessionId
            // The cast accepts only null or a MultiviewMetadataModel instance.
            val multiviewMetadata = playbackResources?.multiviewMetadata as MultiviewMetadataModel?
            return ContentMetadata.FeatureMetadata(
                playbackTimecodes,
                imageMosaicMetadata,
                multiviewMetadata,
                isLiveLinear,
                sessionId
            )
        }

        private fun updateFeatureTimeline(
            adPlan: AdPlan,
            videoPresentation: VideoPresentation,
            metadata: ContentMetadata
        ): TimelineImpl {
            val items = ArrayList<TimelineItem>()

            val contentId = videoPresentation.specification.titleId
            val type = ContentType.FEATURE
            val featureInfo = ContentInfoData(contentId, type, metadata)
            val duration = videoPresentation.player.duration
            // previousEndTime tracks the absolute stream position, and previousStartTime the
            // content-relative position, reached after the last processed break.
            var previousEndTime = 0L
            var previousStartTime = 0L
            var startTime: Long
            var endTime : Long
            var adStartTime : Long
            var adClipDuration: Long
            var absoluteClipStartTime: Long
            // Starts at the content duration and grows by each break's duration, so after the loop
            // it is the absolute end of the whole stream.
            var totalAdDuration = duration
            // Sum of all ad clip durations over every break so far
            var cumulativeAdDuration = 0L
            // Breaks are handled in list order; each iteration emits the content before the break,
            // then its clips. Example: 60000 ms of content with one break at 20000 lasting 5000,
            // with clips of 2000 and 3000, gives content 0..20000, clips at absolute 20000..22000
            // and 22000..25000, then content at relative 20000..60000 and absolute 25000..65000.
            for (adBreak in adPlan.breaks) {
                startTime = adBreak.relativeStartTime.totalMilliseconds
                adStartTime = adBreak.absoluteStartTime.totalMilliseconds
                endTime = adStartTime + adBreak.duration.totalMilliseconds
                // The comparison is strict, so a pre-roll at 0, or a break starting exactly where
                // the previous one ended, adds no zero-length content item.
                if (adStartTime > previousEndTime) {
                    items.add(
                        //Timeline item with the content (movie) till this ad break
                        TimelineItemData(
                            startTime = previousStartTime,
                            endTime = startTime,
                            contentInfo = featureInfo,
                            absoluteStartTime = previousEndTime,
                            absoluteEndTime = adStartTime,
                        )
                    )
                }
                // The absolute end of the stream grows by the duration of every ad break.
                totalAdDuration += adBreak.duration.totalMilliseconds
                // The next content segment starts after this break in absolute time but at the
                // same relative time, because ads do not advance content time.
                previousEndTime = endTime
                previousStartTime = startTime

                // Absolute break time of the clips is same as break start time
                // So adding the ad clip duration till the current clip
                var totalAdDurationTillCurrentClip = 0L
                // Clips are laid end to end from the break's absolute start; each clip is its own
                // item whose relative time runs from 0 to its duration.
                adBreak.clips.forEach { clip ->
                    val isPremiumAd = clip?.adSystem?.lowercase(Locale.US) == DRAPER_SERVICE
                    adClipDuration = clip.duration.totalMilliseconds
                    absoluteClipStartTime = totalAdDurationTillCurrentClip + adStartTime
                    totalAdDurationTillCurrentClip += adClipDuration
                    // offsetInMs receives the running total across all breaks, including the
                    // current clip, for example 2000 and then 5000 for clips of 2000 and 3000.
                    cumulativeAdDuration += adClipDuration
                    // The countdown timer is hidden only when the clip's ad system, lowercased
                    // with Locale.US, equals DRAPER_SERVICE.
                    val adMetadata = ContentMetadata.AdMetadata(
                        showCountdownTimer = !isPremiumAd,
                        skipOffset = clip.adSkipInfo?.offsetDuration,
                        showSkipCountdownTimer = clip.adSkipInfo?.isShowTimer,
                        clickThroughUri = clip.infoUrl,
                        extensions = clip.extensions,
                        offsetInMs = cumulativeAdDuration
                    )
                    // A missing ad id becomes an empty title id; AUX clips are typed AUX and every
                    // other clip type is typed ADVERTISEMENT.
                    val clipInfo = ContentInfoData(
                        titleId = clip.adId ?: "",
                        contentType = if (clip.adClipType == AdClipType.AUX) {
                            ContentType.AUX
                        } else {
                            ContentType.ADVERTISEMENT
                        },
                        metadata = adMetadata
                    )
                    items.add(
                        TimelineItemData(
                            startTime = AD_CLIP_START_TIME_MS,
                            endTime = adClipDuration,
                            contentInfo = clipInfo,
                            absoluteStartTime = absoluteClipStartTime,
                            absoluteEndTime = absoluteClipStartTime + adClipDuration
                        )
                    )
                }
            }
            // Skipped when the last break ends at the absolute end of the stream; with no breaks,
            // this adds one item covering the whole content, 0..duration both relative and
            // absolute.
            if (previousEndTime < totalAdDuration) {
                items.add(
                    //Timeline item with the content (movie) from the end of last ad break (or from the
                    //start of the stream if there are no ads) till the end
                    TimelineItemData(
                        startTime = previousStartTime,
                        endTime = duration,
                        contentInfo = featureInfo,
                        absoluteStartTime = previousEndTime,
                        absoluteEndTime = totalAdDuration
                    )
                )
            }
            return TimelineImpl(items)
        }

        /**
         * Builds a single item in epoch milliseconds spanning the live event; both times are null
         * when no live event info is available, and the absolute times default to the same values.
         */
        private fun updateLiveTimeline(
            videoPresentation: VideoPresentation,
            metadata: ContentMetadata
        ): TimelineImpl {
            val items = ArrayList<TimelineItem>()

            val timeUnit = TimeUnit.EPOCH_MILLIS
            val startTime = videoPresentation.player.playbackExperienceController.liveEventInfo.orNull()?.eventStartTimeUtcMillis
            // The end is the event start plus the event duration; for example, start 1000 and
            // duration 3600000 give 3601000.
            val endTime = videoPresentation.player.playbackExperienceController.liveEventInfo.orNull()?.let { liveEventInfo ->
                liveEventInfo.eventStartTimeUtcMillis + liveEventInfo.eventDurationMillis
            }

            val contentId = videoPresentation.specification.titleId
            val type = ContentType.FEATURE
            val contentInfo = ContentInfoData(contentId, type, metadata)
            items.add(
                TimelineItemData(
                    timeUnit = timeUnit,
                    startTime = startTime,
                    endTime = endTime,
                    contentInfo = contentInfo
                )
            )
            return TimelineImpl(items)
        }

        /**
         * Each period range becomes one recap item whose relative time runs from 0 to the range
         * length and whose absolute times are the range's lower and upper endpoints.
         */
        private fun updateRecapTimeline(
            videoPresentation: VideoPresentation,
            periodDurationVectors: List<Range<Long>>?
        ): TimelineImpl {
            val items = ArrayList<TimelineItem>()
            val contentId = videoPresentation.specification.titleId
            val type = ContentType.RECAP
            val contentInfo = ContentInfoData(contentId, type)
            // A null list yields an empty timeline; each range must be bounded on both ends, since
            // Guava's endpoint accessors throw otherwise.
            periodDurationVectors?.let {
                for (periodDurationVector in periodDurationVectors) {
                    // absoluteStartTime holds the upper endpoint and is passed as the item's
                    // absoluteEndTime; for the range 10000..25000, the item spans relative
                    // 0..15000 and absolute 10000..25000.
                    val absoluteStartTime = periodDurationVector.upperEndpoint()
                    val absoluteEndTime = periodDurationVector.lowerEndpoint()
                    items.add(
                        TimelineItemData(
                            startTime = 0L,
                            endTime = absoluteStartTime - absoluteEndTime,
                            contentInfo = contentInfo,
                            absoluteStartTime = absoluteEndTime,
                            absoluteEndTime = absoluteStartTime
                        )
                    )
                }
            }
            return TimelineImpl(items)
        }
    }
}
