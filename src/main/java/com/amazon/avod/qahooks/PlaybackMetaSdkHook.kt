/*
 * Exposes playback controls and playback facts through one singleton that reads from two
 * references callers assign: a PlaybackSession and an SDK Player. Each query walks a null-safe
 * chain from one of them and yields null, or false for the plain Boolean methods, when any link is
 * missing. Play-head times come from the session's engine in nanoseconds, while timeline end times
 * are treated as milliseconds. Both reach HH:MM:SS strings through one private formatter.
 */
package com.amazon.avod.qahooks

import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.ads.AdPositionType
import com.amazon.avod.playback.player.actions.SeekAction
import com.amazon.avod.playback.session.PlaybackSession
import com.amazon.video.sdk.player.PlaybackEnvelope
import com.amazon.video.sdk.player.Player

import java.util.concurrent.TimeUnit

object PlaybackMetaSdkHook {
    private const val MILLIS_TO_NANO_FACTOR = 1_000_000L
    private const val SECONDS_TO_NANO_FACTOR = 1_000_000_000L

    /**
     * Shared by every method and set from outside; nothing here clears them, so queries see
     * whatever was last assigned.
     */
    var playbackSession: PlaybackSession? = null
    var playerInstance: Player? = null

    fun pausePlayback(): Unit? {
        return playbackSession?.playbackEngine?.pause()
    }

    fun resumePlayback(): Unit? {
        return playbackSession?.playbackEngine?.resume()
    }

    /**
     * The offset in seconds is scaled to nanoseconds and added to or subtracted from the current
     * position. For example, at 10_000_000_000 ns a backward seek of 5 gives 5_000_000_000 ns. The
     * !! throws when no session or engine is set. The seek goes through context.playbackEngine,
     * while the position is read from playbackSession.playbackEngine.
     */
    fun seekTo(seeKTimeInSec: Long, isForwardSeek: Boolean) {
        val seekTimeInNanos: Long
        if (isForwardSeek) {
            seekTimeInNanos = getCurrentPlayHeadPosition()!! + (seeKTimeInSec * SECONDS_TO_NANO_FACTOR)
        } else {
            seekTimeInNanos = getCurrentPlayHeadPosition()!! - (seeKTimeInSec * SECONDS_TO_NANO_FACTOR)
        }
        playbackSession?.context?.playbackEngine?.seekTo(
            TimeSpan(seekTimeInNanos),
            SeekAction.SeekCause.MANUAL
        )
    }

    fun getCurrentPlayHeadTimeCode(): Long? {
        // Integer division truncates, so 1_234_567_890 ns becomes 1234 ms.
        return getCurrentPlayHeadPosition()?.let { position -> position / MILLIS_TO_NANO_FACTOR }
    }

    fun getCurrentPlayerHeadPosition(): String? {
        // For example, 3_725_000 ms formats as "01:02:05".
        return getCurrentPlayHeadTimeCode()?.let { convertMillisToTimeUnit(it) }
    }

    fun getTitleGTI(): String? {
        return playbackSession?.context?.audioVideoUrls?.returnedTitleRendition?.titleId
    }

    fun getContentDuration(): String? {
        // Only the first timeline item's end time is used; an empty item list makes get(0) throw
        // instead of returning null.
        return playerInstance?.timeline?.items?.get(0)?.endTime?.let { convertMillisToTimeUnit(it) }
    }

    fun getCurrentAudioLanguage(): String? {
        // Picks the first track whose id equals the current audio track id, re-read for each
        // element; no match gives null.
        return playbackSession?.contentSession?.audioTrackMetadataList?.firstOrNull {
            it.audioTrackId == playbackSession?.contentSession?.currentAudioTrackId
        }?.displayName
    }

    fun getCurrentAudioQuality(): String? {
        return playerInstance?.streamFeature?.audioStreams?.activeStream?.activeVariant?.tech?.name
    }

    fun getCurrentAudioCodec(): String? {
        return playerInstance?.streamFeature?.audioStreams?.activeStream?.activeVariant?.codec?.fourCC
    }

    fun getCurrentVideoQuality(): String? {
        return playerInstance?.streamFeature?.videoStreams?.activeStream?.activeVariant?.name
    }

    fun getSupportedVideoCodecs(): List<String>? {
        return playbackSession?.resources?.playbackSupportEvaluator?.getDeviceVideoCodecOverride(
            playbackSession?.context?.rendererSchemeType)
    }

    fun getRendererSchemeType(): String? {
        return playbackSession?.context?.rendererSchemeType?.name
    }

    fun hasPlaybackStarted(): Boolean? {
        return playbackSession?.context?.isPlaybackStarted()
    }
    fun getPlayerDrmScheme(): String? {
        return playbackSession?.context?.drmScheme?.name
    }

    fun getAudioFormat(): String? {
        return playbackSession?.context?.videoSpec?.audioFormat?.name
    }

    fun isPlayingInDash(): Boolean? {
        return playbackSession?.context?.isDashSession
    }

    fun isLivePlayback(): Boolean {
        // Missing session, context or spec counts as not live.
        return playbackSession?.context?.videoSpec?.isLiveStream ?: false
    }

    fun getPlaybackState(): String? {
        return playbackSession?.playbackEngine?.getPlaybackState()?.name
    }

    fun getContentType(): String? {
        return playbackSession?.context?.videoSpec?.contentType?.name
    }

    fun getCurrentCDN(): String? {
        return playbackSession?.context?.contentSession?.contentUrlSelector?.currentContentUrl?.cdnName
    }

    fun getOriginCount(): Int? {
        // Counts distinct origins, so URLs with origins A, B, A give 2.
        return playbackSession
            ?.context
            ?.contentSession
            ?.audioVideoUrls
            ?.contentUrls
            ?.map { it.origin }
            ?.toSet()
            ?.size
    }

    fun getCurrentOrigin(): String? {
        return playbackSession?.context?.contentSession?.contentUrlSelector?.currentContentUrl?.origin
    }

    fun terminatePlayback(): Unit? {
        return playbackSession?.terminate(false, null)
    }

    fun hasPlayableAds(): Boolean? {
        return playbackSession?.context?.adPlan?.hasPlayableAds()
    }

    fun isPlayingAds(): Boolean {
        // The current timeline index picks the item whose content type is compared. Any null along
        // the way makes the result false.
        val contentType = playerInstance?.currentTime?.currentTimelineItemIndex?.toInt()
            ?.let {
                playerInstance?.timeline?.items?.get(it)?.contentInfo?.contentType
            }
        return contentType == com.amazon.video.sdk.player.timeline.ContentType.ADVERTISEMENT
    }

    /**
     * Same lookup as isPlayingAds, so both can be false at once, for example before a timeline
     * exists.
     */
    fun isPlayingMainContent(): Boolean {
        val contentType = playerInstance?.currentTime?.currentTimelineItemIndex?.toInt()
            ?.let {
                playerInstance?.timeline?.items?.get(it)?.contentInfo?.contentType
            }
        return contentType == com.amazon.video.sdk.player.timeline.ContentType.FEATURE
    }

    fun getFirstMidrollAdStartTime(): TimeSpan? {
        // Mid-roll breaks are kept in list order. The start time of the first one that still has
        // an unplayed clip is returned, skipping breaks whose clips are all played.
        return playbackSession?.context?.adPlan?.breaks
            ?.filter { it.adPositionType == AdPositionType.MID_ROLL }
            ?.firstNotNullOfOrNull { it.findNextUnplayedClip()?.adClipStartTime }
    }

    fun isDraper(): Boolean? {
        return playbackSession?.context?.adPlan?.isDraper
    }

    fun getPlaybackEnvelope(): PlaybackEnvelope? {
        return playbackSession?.contentSession?.context?.specification?.playbackEnvelope
    }

    fun isPlaybackStartedOnV2(): Boolean {
        // True only when the envelope is reachable through contentSession.context.specification.
        return getPlaybackEnvelope() != null
    }

    fun isLiveLookbackEnabled(): Boolean {
        // Only a positive legacy lookback value counts; zero, negative or missing yields false.
        return playbackSession?.context?.videoSpec?.liveLookbackMetadata?.legacyLiveLookbackMillis
            ?.let {
                it > 0
            } ?: false
    }

    fun isLiveDAIContent(): Boolean {
        // Short-circuits on non-live playback, then needs the current content URL to contain that
        // literal substring.
        return isLivePlayback() &&
                playbackSession?.context?.contentSession?.contentUrlSelector?.currentContentUrl?.url?.contains("aws.sessionId") == true
    }

    /**
     * Hours are not wrapped, so 90_000_000 ms gives "25:00:00"; minutes and seconds are taken
     * modulo 60. The default locale applies to formatting.
     */
    private fun convertMillisToTimeUnit(milliseconds: Long): String {
        return String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliseconds),
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60,
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60
        )
    }

    /**
     * Nanoseconds, as the converters above assume.
     */
    private fun getCurrentPlayHeadPosition(): Long? {
        return playbackSession?.playbackEngine?.getCurrentPositionInNanos()
    }
}
