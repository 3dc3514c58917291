package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy

import com.amazon.avod.content.ContentSessionContext
import com.amazon.avod.content.ContentSessionState
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig
import com.amazon.avod.content.dash.quality.heuristic.Heuristics
import com.amazon.avod.content.smoothstream.SmoothStreamingURI
import com.amazon.avod.media.downloadservice.DownloadService
import com.amazon.avod.util.PlayerDLog

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * An AscendingLiveEdgeSlidingWindowPolicy updates the retention policy with continuous pre-buffering window for the live stream content
 * It keeps comparing the new liveEdge with existing liveEdge to constantly update to a higher liveEdge.
 * And returns true if the fragment is within the PastWindow from the last updated Playhead or if the chunk
 * is within the last FutureWindow from the currentLiveEdge.
 */

class AscendingLiveEdgeSlidingWindowPolicy(
    private val contentSessionState: ContentSessionState,
    private val heuristics: Heuristics?,
    private val playbackConfig: SmoothStreamingPlaybackConfig,
    private val liveStreamingConfig: LiveStreamingPlaybackConfig,
    private val downloadService: DownloadService
) : RetentionPolicy {
    /**
     * The flag is atomic so that a dispose call on one thread is seen by shouldRetain on another.
     */
    private val isDisposed = AtomicBoolean(false)
    /**
     * This holds the (start, end) of the previous window. Its end is carried forward so the window
     * only ascends.
     */
    private var prevLiveWindow = Pair(0L, 0L)

    constructor(contentSessionState: ContentSessionState, heuristics: Heuristics?, downloadService: DownloadService) :
        this(
            contentSessionState,
            heuristics,
            SmoothStreamingPlaybackConfig.INSTANCE,
            LiveStreamingPlaybackConfig.getInstance(),
            downloadService
        )

    override fun shouldRetain(targetFragment: SmoothStreamingURI?, playHeadNanos: Long, context: ContentSessionContext): Boolean {
        try {
            // A disposed policy, a null fragment or an expired fragment is never retained.
            if (isDisposed.get() || targetFragment == null || targetFragment.isExpired) {
                PlayerDLog.devf(
                    "AscendingLiveEdgeSlidingWindowPolicy: targetFragment %s is expired, playHeadNanos: %d, isDisposed: %s ",
                    targetFragment,
                    playHeadNanos,
                    isDisposed.get()
                )
                return false
            }

            val liveWindowEndNanos = contentSessionState.mediaTimeWindowEndNanos +
                TimeUnit.SECONDS.toNanos(liveStreamingConfig.getLiveStreamingFutureBufferSizeSeconds(heuristics).toLong())

            val futureBufferSizeNanos = TimeUnit.SECONDS.toNanos(playbackConfig.getStreamingFutureBufferSizeSeconds(heuristics).toLong())
            // The buffer is limited by the room left before the live window end, minus the front
            // margin. For example, with a 30s future buffer, a 100s live end, an 80s playhead and
            // a 5s margin, the limit is min(30, 15) = 15s.
            var maxPrimaryBufferSizeNanos = kotlin.math.min(
                futureBufferSizeNanos,
                liveWindowEndNanos - playHeadNanos - contentSessionState.liveDynamicFrontMargin.currentFrontMarginNanos
            )
            // The download service is updated on every call, before the retention decision is
            // made.
            downloadService.setMaxPrimaryContentBufferInNanos(
                maxPrimaryBufferSizeNanos
            )

            // Reset Window if seeking into past window where the futureWindow of preBufferWindow has already expired
            if (playHeadNanos < (prevLiveWindow.second - futureBufferSizeNanos)) {
                PlayerDLog.devf("reset AscendingLiveEdgeSlidingWindowPolicy context#prevLiveWindow")
                prevLiveWindow = Pair(0L, 0L)
            }
            // Calculate PrevWindowStart
            val prevWindowStart = max(
                playHeadNanos - TimeUnit.SECONDS.toNanos(playbackConfig.getStreamingPastBufferSizeSeconds(heuristics).toLong()),
                0L
            )
            // Apart from the reset above, the window end never decreases.
            val prevWindowEnd = max(playHeadNanos + maxPrimaryBufferSizeNanos, prevLiveWindow.second)
            prevLiveWindow = Pair(prevWindowStart, prevWindowEnd)
            val startSegment = targetFragment.presentationTimeInNanos
            val endSegment = startSegment + targetFragment.durationInNanos

            // Returns True if intersection between the targetFragment and pre-buffer window is non-zero
            return max(prevWindowStart, startSegment) <= min(prevWindowEnd, endSegment)
        } catch (e: IndexOutOfBoundsException) {
            PlayerDLog.exceptionf(e, "AscendingLiveEdgeSlidingWindowPolicy throwing IOOBE: ")
            return false
        }
    }

    override fun dispose() {
        isDisposed.set(true)
    }
}
