package com.amazon.video.sdk.player

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.ads.AdEnabledVideoPresentation
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.media.framework.error.GenericMediaException
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.service.PlayerResourcesExternalParamHolder
import com.amazon.avod.playback.LiveEventInfo
import com.amazon.avod.playback.PlaybackTimeDataEventListener
import com.amazon.avod.playback.renderer.RendererSchemeType
import com.amazon.avod.playback.sye.SyeVideoPlayer
import com.amazon.avod.playbackresource.PlaybackResourcesInterface
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.ContentType
import com.amazon.video.sdk.player.timeline.PlayableRange
import com.amazon.video.sdk.player.timeline.PlayableRangeData
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.timeline.TimeUnit
import com.amazon.video.sdk.player.timeline.Timeline
import com.amazon.video.sdk.player.timeline.TimelineItemData
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.stream.AudioStreamMatcher
import com.amazon.video.sdk.stream.util.MultiTrackAudioUtils
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import com.google.common.collect.ImmutableList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.UninitializedPropertyAccessException

class PlayerImpl :
    BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(),
    Player,
    RothkoPlayer {
    private lateinit var videoPlayer: VideoPlayer
    private val config: PlayerConfig
    private val mtaUtils: MultiTrackAudioUtils
    private val shouldReportUninitializedPlayerAsFatal: Boolean
    private var onVideoPresentationTerminated: Boolean
    private var videoSpecification: VideoSpecification? = null
    private var videoPresentation: VideoPresentation? = null
    private var adPlanUpdateListener: AdPlanUpdateListener? = null
    private var currentContent: ContentConfig? = null
    private var videoRenderingSettings: VideoRenderingSettings
    private val videoRenderingSettingsSetOnPresentation: AtomicBoolean
    private var currentPlaybackResources: PlaybackResourcesInterface? = null
    internal var currentTimeline: Timeline
    private var currentTimeData: TimeData
    private val playerImplLogPrefix: String
    // stored state of zoom level used before presentation created
    @Volatile
    private var zoomLevelInternal: ZoomLevel
    // stored state of stream intent used before presentation created
    @Volatile
    private var streamIntentInternal: StreamIntent
    private var innerPlayerConstraint: PlayerConstraint
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null
    private var playerFeatures: List<PlaybackSessionLifecycle>

    private val isSDKPlayer: Boolean
    private var isRothkoUI = false

    /**
     * Returns the cached resources when present. A null lookup result is stored as null, so the
     * next call tries the cache (and possibly PRS) again instead of caching the failure.
     */
    private fun getPlaybackResources(): PlaybackResourcesInterface? {
        if (currentPlaybackResources != null) {
            return currentPlaybackResources
        }

        var playbackResources: PlaybackResourcesInterface? = null
        val videoSpecification = this.videoSpecification
        val currentContent = this.currentContent
        if (videoSpecification != null && currentContent != null) {
            // Use the client playback parameters of the current video specification
            val clientPlaybackParameters: ClientPlaybackParameters = videoSpecification.getClientPlaybackParameters()
            // The cast throws ClassCastException for any other ContentConfig implementation. The
            // copy carries the video specification's client playback parameters into the lookup.
            val contentConfig: ContentConfig = (currentContent as ContentConfigData).copy(clientPlaybackParameters = clientPlaybackParameters)

            val playbackResourcesData : PlaybackResourcesData = getPlaybackResourcesData(contentConfig)
            playbackResources = PlaybackUtilsImpl.getPlaybackResourcesFromCache(
                contentConfig,
                null,
                playbackResourcesData.rendererSchemeType,
                playbackResourcesData.playbackExperiences,
                true,
                false,
                ConsumptionType.Streaming,
                ContentSessionType.CONTENT_CACHE,
                false
            )

            // The network call to PRS is only a fallback for a cache miss, and only when
            // PlayerImplConfig allows it.
            if (playbackResources == null && PlayerImplConfig.shouldCallPrsForTimeline()) {
                PlayerDLog.logf("$playerImplLogPrefix Unable to get playabck resources from cache. Calling PRS")
                playbackResources = PlaybackUtilsImpl.getPlaybackResources(
                    contentConfig,
                    null,
                    playbackResourcesData.rendererSchemeType,
                    playbackResourcesData.playbackExperiences,
                    true,
                    false,
                    ConsumptionType.Streaming,
                    ContentSessionType.CONTENT_CACHE,
                    false
                )
            }

            if (playbackResources == null) {
                PlayerDLog.errorf(
                    "$playerImplLogPrefix Failed getting PRS resources for timeline metadata"
                )
            }

            this.currentPlaybackResources = playbackResources
        } else {
            PlayerDLog.errorf(
                "$playerImplLogPrefix video spec or content config is null, unable to populate timeline metadata"
            )
        }
        return playbackResources
    }

    abstract class PlayerFeatureState(
            player: PlayerImpl,
            private val _type: Type
    ) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
        override fun getType(): Type {
            return _type
        }

        abstract override fun enter(trigger: Trigger<Triggers.Type>)

        enum class Type {
            IDLE,
            LOADING,
            PLAYING,
            PAUSED,
            SEEKING,
            UNLOADING,
            DESTROYED,
            ERROR,
            BLOCKED
        }
    }

    /**
     * Every time data change rebuilds the time data from the new position in milliseconds.
     */
    inner class PlaybackTimeDataChangeEventListenerImpl : PlaybackTimeDataEventListener {
        override fun onTimeDataChange(currentPositionInMs: Long) {
            initializeTimeData(currentPositionInMs)
        }
    }

    /**
     * During rapid recap the main content is always the recap timeline.
     */
    private fun getMainContentType(): ContentType {
        // If it is in rapid recap, always main content is in recap timeline
        if (isInRapidRecap()) {
            return ContentType.RECAP
        }

        return ContentType.FEATURE
    }

    private fun getTimeUnit(): TimeUnit {
        if (isInRapidRecap()) {
            return TimeUnit.CONTENT_MILLIS
        }

        // The !! throws if no content has been set.
        return currentContent!!.videoType.timeUnit
    }

    /**
     * The index counts every timeline item, not just items of the requested type. With items [ad,
     * feature 0..1000, feature 1000..5000], FEATURE at position 1000 returns 2.
     */
    fun getTimelineItemIndex(contentType: ContentType,
                             currentPosition: Long,
                             adId: String? = null): Long {
        var index: Long = 0
        for (timelineItem in currentTimeline.items) {
            if (timelineItem.contentInfo.contentType
                == contentType) {
                // main
                if (contentType == ContentType.FEATURE || contentType == ContentType.RECAP) {
                    val timelineItemData = timelineItem as? TimelineItemData
                    // Absolute start and end times are preferred when the item is a
                    // TimelineItemData, so main-content matching uses those values rather than
                    // startTime and endTime.
                    val startTime = timelineItemData?.absoluteStartTime ?: timelineItem.startTime
                    val endTime = timelineItemData?.absoluteEndTime ?: timelineItem.endTime
                    // Half-open range: start is inclusive and end is exclusive, so a position on a
                    // boundary belongs to the later item. A missing start or end is treated as
                    // unbounded.
                    if (currentPosition >= (startTime
                            ?: Long.MIN_VALUE) && currentPosition < (endTime
                            ?: Long.MAX_VALUE)) {
                        return index
                    }
                } else if (adId != null && adId.equals(
                        timelineItem.contentInfo.titleId,
                        ignoreCase = true
                    )
                ) {
                    return index
                }
            }
            index += 1
        }
        // No matching item, fall back to the index of the current time data
        return currentTimeData.currentTimelineItemIndex
    }

    private fun getPlayableRange(): PlayableRange {
        checkVideoPlayerInitialized()
        // Rapid recap content is ranged in content time even when the video type is live.
        val isLiveTimeLine = currentContent?.videoType?.isLive() == true && !isInRapidRecap()
        if (isLiveTimeLine) {
            val isRepositionInFro = videoPlayer is SyeVideoPlayer
            val playbackController = videoPlayer.getPlaybackExperienceController()
            var epochRangeStart =
                playbackController.getLiveTimeWindowStartMillis()
            val epochRangeEnd =
                playbackController.getLiveTimeWindowEndMillis()
            // Only non-Sye players clamp the start to the look-back window. With window
            // 0..10_000_000 and a look-back of 3_600_000, the start becomes 6_400_000, and maxOf
            // keeps the later of the two starts.
            if (!isRepositionInFro) {
                val liveData: LiveEventInfo? =
                    playbackController.getLiveEventInfo().orNull()
                if (liveData != null) {
                    epochRangeStart = maxOf(
                        epochRangeStart,
                        epochRangeEnd -
                            liveData.getLookBackDurationMillis(epochRangeEnd)
                    )
                }
            }
            return PlayableRangeData(
                TimeUnit.EPOCH_MILLIS,
                epochRangeStart, epochRangeEnd
            )
        }
        // VOD range runs from 0 to the player's duration in content millis.
        return PlayableRangeData(
            TimeUnit.CONTENT_MILLIS,
            0, videoPlayer.getDuration()
        )
    }

    /**
     * A player counts as uninitialized both when the lateinit field is unset and when it holds the
     * UninitializedVideoPlayer placeholder. The error is reported only when isFatal and the config
     * flag are both true. The warning is always logged.
     */
    private fun checkVideoPlayerInitialized(isFatal: Boolean = true): Boolean {
        val initialized: Boolean = this::videoPlayer.isInitialized

        if (initialized && videoPlayer !is UninitializedVideoPlayer) {
            return true
        }

        if (isFatal && shouldReportUninitializedPlayerAsFatal) {
            handleMediaError(StandardErrorCode.MEDIA_EXCEPTION)
            aloysiusErrorEventReporter?.reportError(
                "Uninitialized Player",
                "videoPlayer is initialized: $initialized",
                true,
                GenericMediaException(
                    UninitializedPropertyAccessException(
                        "videoPlayer is in an uninitialized state"
                    ), StandardErrorCode.MEDIA_EXCEPTION
                )
            )
        }

        PlayerDLog.warnf("$playerImplLogPrefix: videoPlayer is in an uninitialized state")
        return false
    }

    /**
     * CREATE needs a parent view, and ATTACH needs both a parent view and a playback surface. Any
     * other mode passes unchecked.
     */
    private fun validateRenderingConfig(
        renderingConfig: RenderingConfig
    ) {
        when (renderingConfig.surfaceHandlingMode) {
            SurfaceHandlingMode.CREATE -> {
                if (renderingConfig.parentView == null) {
                    PlayerDLog.errorf(
                        "Cannot create surface without parent view"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot create surface without parent view"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }
            }
            SurfaceHandlingMode.ATTACH -> {
                if (renderingConfig.parentView == null) {
                    PlayerDLog.errorf(
                        "Cannot attach surface without parent view"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot attach surface without parent view"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }

                if (renderingConfig.playbackSurface == null) {
                    PlayerDLog.errorf(
                        "Cannot attach surface without playback surface"
                    )
                    throw GenericMediaException(
                        UninitializedPropertyAccessException(
                            "Cannot attach surface without playback surface"
                        ), StandardErrorCode.MEDIA_EXCEPTION
                    )
                }
            }
            else -> {}
        }
    }

    private fun setPresentationAndAttachListeners(
        presentation: VideoPresentation
    ) {
        videoPresentation = presentation
        // videoPlayer is always taken from the presentation, so the two stay paired.
        videoPlayer = videoPresentation!!.player
        PlayerDLog.logf(
            "$playerImplLogPrefix: Setting presentation to $videoPresentation, player to $videoPlayer")
        // apply the stored zoom level and stream intent from the values used before
        // presentation created
        applyZoomLevel(zoomLevelInternal)
        // This must run after videoPlayer is assigned so the stored values reach the new player.
        applyStreamIntent(streamIntentInternal)

        // for Rothko/SF Player & multiview
        if (isRothkoUI || isSDKPlayer || isInMultiview()) {
            val adPresentation: AdEnabledVideoPresentation? = videoPresentation as? AdEnabledVideoPresentation
            adPlanUpdateListener = PlaybackAdPlanUpdateListener()
            adPresentation?.addAdPlanUpdateListener(adPlanUpdateListener as PlaybackAdPlanUpdateListener)
            adPresentation?.addAdEventListener(PlaybackAdEventListener())
            videoPlayer.addListener(PlaybackStateEventListenerImpl())
            videoPlayer.addListener(PlaybackContentStateChangeEventListenerImpl())
            videoPlayer.addListener(PlaybackSessionBufferEventListenerImpl())
            videoPlayer.addListener(PlaybackAudioTrackChangeListenerImpl())
            videoPlayer.addListener(PlaybackTimeDataChangeEventListenerImpl())
            videoPlayer.addListener(LiveEventStateListenerImpl())
        }
        // Cleared so a new presentation is no longer treated as terminated.
        onVideoPresentationTerminated = false
    }

    private fun isInMultiview(): Boolean {
        // Multiview is inferred purely from the presence of a multiplayer state in the constraint.
        return getPlayerConstraint().multiplayerState != null
    }

    /**
     * Null content or null playback experiences count as not in rapid recap.
     */
    private fun isInRapidRecap(): Boolean {
        val isInRapidRecap = currentContent?.playbackExperiences?.contains(
            PlaybackExperience.RapidRecap
        ) ?: false
        return isInRapidRecap
    }

    internal fun setRenderingSettingsAndStartPlayback() {
        // compareAndSet applies the rendering settings to the presentation at most once, even if
        // playback is started again. It uses the same three-way condition as listener attachment.
        if ((isRothkoUI || isSDKPlayer || isInMultiview()) &&
            videoRenderingSettingsSetOnPresentation.compareAndSet(false, true)
        ) {
            videoPresentation?.setRenderingSettings(videoRenderingSettings)
        }
        videoPlayer.start()
        // The pool is told about the Playing state only after start() has been called.
        dispatchPlayerToPool(PlayerState.Playing, getPlayerId(), this.currentContent)
    }

    private fun terminatePlayerFeatures() {
        playerFeatures.forEach { playerLifecycle -> playerLifecycle.onTerminate() }
    }

    private fun destroyPlayerFeatures() {
        playerFeatures.forEach { playerLifecycle -> playerLifecycle.onDestroy() }
    }

    private fun getPlaybackResourcesData (content: ContentConfig) : PlaybackResourcesData {
        val streamMatchers: List<AudioStreamMatcher> = getStreamFeature().audioStreamPreferences
        // Live content gets an empty track id list, and VOD derives ids from the audio stream
        // preferences. The !! on the next line throws if the VOD helper returns null.
        val audioTrackIds: ImmutableList<String>? = if (!content.videoType.isLive()) this.mtaUtils.generateAudioTrackIdsFromStreamMatchers(streamMatchers) else ImmutableList.of()
        val initialAudioTrackId: String? = this.mtaUtils.getInitialAudioTrackId(content, audioTrackIds!!)
        // An audio language is derived only for live content; VOD passes null.
        val audioTrackLanguage: String? = if (content.videoType.isLive()) this.mtaUtils.generateLiveAudioLanguageFromAudioStreamMatchers(streamMatchers) else null
        val schemeType: RendererSchemeType = PlayerResourcesExternalParamHolder.getRendererSchemeController().getRendererScheme(null, null).schemeType
        val limitToAvc = this.innerPlayerConstraint.staticConstraint.limitToAVC
        return PlaybackResourcesData(
            content,
            audioTrackIds,
            initialAudioTrackId,
            audioTrackLanguage,
            schemeType,
            limitToAvc,
            VideoSpecUtil.sanitizePlaybackExperiencesWithConstraint(content.playbackExperiences,
                this.innerPlayerConstraint)
        )

    }
}
