package com.amazon.video.sdk.player

import com.amazon.avod.connectivity.NetworkConnectionManager
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.ads.AdBreak
import com.amazon.avod.media.ads.AdClip
import com.amazon.avod.media.ads.AdEnabledVideoEventListener
import com.amazon.avod.media.ads.AdError
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode
import com.amazon.avod.media.events.AloysiusCyclicEventMasterController
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusDeviceFulfillmentReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlayerReporter
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent
import com.amazon.avod.playbackclient.config.PlaybackConfig
import com.amazon.avod.qahooks.PlaybackQAEvent
import com.amazon.avod.qahooks.PlaybackQAMetric
import com.amazon.avod.qahooks.QALog
import com.amazon.avod.userdownload.PVDownloadPlayerShim
import com.amazon.avod.util.PlayerDLog
import com.amazon.video.sdk.download.DownloadReadyToWatchUtils
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.reporting.ReportingFeatureImpl
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Blocking state machine keyed by PlayerFeatureState.Type and Triggers.Type. The private
 * constructor means instances are only built from inside this class.
 */
class PlayerImpl private constructor() : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(), Player,
        RothkoPlayer {

    //<editor-fold desc="Property definitions">
    override val playerId: String = UUID.randomUUID().toString()
    /** Tracks the playback state the client is in. */
    var externalPlaybackState: ClientPlaybackState = ClientPlaybackState.Uninitialized

    private var aloysiusPlayerReporter: AloysiusPlayerReporter? = null
    private lateinit var videoPlayer: VideoPlayer
    private var mediaSystem: MediaSystem
    private val aloysiusCyclicEventMasterController: AloysiusCyclicEventMasterController
    private val networkConnectionManager: NetworkConnectionManager
    /**
     * Set once a fatal error has gone through the Sye reporting path in handleMultiviewSyeError.
     */
    private var hasFatalErrorBeenReported: AtomicBoolean
    private val playerImplLogPrefix: String
    private val isAdBreakPlayed: AtomicBoolean
    private val isPlaying: AtomicBoolean
    /**
     * Keeps the multiplayer open report to at most one per player instance.
     */
    private val isMultiplayerOpenReported: AtomicBoolean
    private var innerPlayerConstraint: PlayerConstraint
    /**
     * Raised whenever an ad clip begins, so the timeline item index is known to need an update.
     */
    private val updateCurrentTimelineItemIndex: AtomicBoolean
    private var currentAdClip: AdClip? = null
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null
    override val reportingFeature: ReportingFeatureImpl

    init {
        networkConnectionManager = NetworkConnectionManager.getInstance()
        playerImplLogPrefix = "PlayerImpl: $playerId"
        hasFatalErrorBeenReported = AtomicBoolean(false)
        isAdBreakPlayed = AtomicBoolean(false)
        isPlaying = AtomicBoolean(false)
        isMultiplayerOpenReported = AtomicBoolean(false)
        updateCurrentTimelineItemIndex = AtomicBoolean(false)
    }
    //</editor-fold>

    //<editor-fold desc="Public API calls">
    override fun pause() {
        // Queued rather than run inline, so this returns before PausedState.enter executes.
        doTriggerAsync(Triggers.Pause())
    }
    //</editor-fold>

    companion object

    /**
     * Base of the player's states.
     */
    abstract class PlayerFeatureState(player: PlayerImpl, private val _type: Type) :
        StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {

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
     * Player implementation based on the paused state
     */
    inner class PausedState(player: PlayerImpl)
        : PlayerFeatureState(player, PlayerFeatureState.Type.PAUSED) {
        //<editor-fold desc="PlayerFeatureState overrides">
        override fun enter(trigger: Trigger<Triggers.Type>) {
            (trigger as? Triggers.Pause)?.let {
                // Cleared even when videoPlayer is not initialized, so isPlaying never stays true
                // after a pause request.
                isPlaying.set(false)

                // videoPlayer is lateinit, and touching it before assignment throws
                // UninitializedPropertyAccessException, so it is guarded here.
                if (checkVideoPlayerInitialized(false)) {
                    // Pausing, not Paused: it records that the pause was requested of videoPlayer.
                    externalPlaybackState = ClientPlaybackState.Pausing
                    videoPlayer.pause()
                } else {
                    PlayerDLog.warnf("${playerImplLogPrefix}: Ignoring Pause as videoPlayer is in an uninitialized state")
                }
            } ?: run {
                PlayerDLog.warnf("${playerImplLogPrefix}:Cast error: Trigger cannot be cast to Pause")
            }
        }
        //</editor-fold>
    }

    /**
     * Player implementation based on the loading state.
     */
    inner class LoadingState : PlayerFeatureState(this@PlayerImpl, PlayerFeatureState.Type.LOADING) {
        //<editor-fold desc="PlayerFeatureState overrides">
        override fun enter(trigger: Trigger<Triggers.Type>) {
            PlayerInternal.enter { player ->
                (trigger as? Triggers.Load<*>)?.let {
                    val loadData = sanitizedLoadData()
                    val contentConfig: ContentConfig = loadData.contentConfig
                    // The start point prefers positionConfig.position, then position, then 0. For
                    // example, a null positionConfig with position 5000 gives 5000.
                    val startPoint: Long = contentConfig.positionConfig?.position ?: contentConfig.position ?: 0L

                    // loadState is set on the calling thread, before the load work is queued to
                    // the player thread.
                    loadState = LoadState.StartPointInitialized.create(startPoint = startPoint)

                    player.scheduleToPlayerThread {
                        try {
                            val enableVideoOnlyContent : Boolean = player.sdkConfig.enableVideoOnlyContent()
                            // The cast requires a ContentConfigData, and any other type throws
                            // ClassCastException. DASH is required if forceDash is set, an
                            // envelope is present, or the title is forced to DASH.
                            val isDashRequired = (contentConfig as ContentConfigData).forceDash || loadData.playbackEnvelope != null
                                || DashPlaybackUtils.shouldForceDASHPlayback(contentConfig.titleId)

                            val viewLogPrefix = player.mediaSystem.mediaRendererViewInternal.logPrefix
                            val videoSurfaceName = player.mediaSystem.mediaRendererViewInternal.getMediaRenderer().videoSurface.viewName
                            PlayerDLog.log(true,"$viewLogPrefix:When loading a video video surface ($videoSurfaceName) is available:"
                                    + " ${player.mediaSystem.mediaRendererViewInternal.isRendererInitialized}")

                            // A multiplayer state routes the load to Multiplayer. If getInstance()
                            // returns null, nothing is loaded.
                            if (player.innerPlayerConstraint.multiplayerState != null) {
                                Multiplayer.getInstance()?.load(contentConfig, player.innerPlayerConstraint.multiplayerState)
                            } else {
                                player.mediaSystem.videoPlayer.load(contentConfig, enableVideoOnlyContent, isDashRequired, loadData.playbackEnvelope != null)
                            }
                        } catch (ex: NullPointerException) {
                            // A NullPointerException is logged, sent to telemetry and counted,
                            // then rethrown, so it still propagates out of the scheduled task.
                            val exceptionMessage : String =
                                "player.load: $contentConfig threw an NPE with cause:${ex.cause}::" +
                                "enableVideoOnly:${player.sdkConfig.enableVideoOnlyContent()}, " +
                                "drmprovider:${player.sdkConfig.platformAPI?.drmProvider}"
                            PlayerDLog.errorf(exceptionMessage, ex)
                            LiveTelemetryAgents.logJavaCrash(exceptionMessage, ex)
                            errorsMetricRecorder.recordError()
                            throw ex
                        }
                    }
                } ?: run {
                    PlayerDLog.warnf("${player.playerImplLogPrefix}: Cast error: Trigger cannot be cast to Load<*>")
                }
            }
        }

        /*
        Sanitization involves stripping the envelope if the config is not setup to support envelope
         */
        private fun sanitizePlaybackEnvelopeUsage(contentConfig: ContentConfig): ContentConfig {
            return when {
                // Checked first: when the no-op refresher is allowed, the envelope is kept
                // whatever validator is configured.
                PlaybackConfig.getInstance().shouldAllowNoOpEnvelopeRefresher() -> {
                    contentConfig
                }
                // An envelope with a NoOpPlaybackEnvelopeValidator is stripped by copying the
                // config with playbackEnvelope = null.
                contentConfig.playbackEnvelope != null && (sdkConfig.playbackEnvelopeValidator is NoOpPlaybackEnvelopeValidator) -> {
                    val errorMessage =
                        "playbackEnvelope is not supported without supplying a PlaybackEnvelopeValidator. Stripping and routing to PRSv1"
                    PlayerDLog.errorf("$playerImplLogPrefix:$errorMessage")
                    contentConfig.asContentConfigData()
                }
                else -> {
                    contentConfig
                }
            }
        }

        // Copies the config without its playback envelope
        private fun ContentConfig.asContentConfigData() = ContentConfigData(
            playbackToken = playbackToken,
            titleId = titleId,
            position = position,
            videoType = videoType,
            dataPrivacy = dataPrivacy,
            clientPlaybackParameters = clientPlaybackParameters ?: ClientPlaybackParametersData.EMPTY,
            sessionContext = sessionContext,
            playbackEnvelope = null,
            doNotUseStoredAssets = doNotUseStoredAssets,
            showAds = showAds,
            forceDash = (this as ContentConfigData).forceDash,
            positionConfig = positionConfig,
            playbackExperiences = playbackExperiences,
            null,
            preserveCdnAffinity = preserveCdnAffinity
        )

        private fun handleMediaError(exception: PlaybackException, contentConfig: ContentConfig, followedByPlaybackStart: Boolean) {
            // Sye URL errors take the Aloysius reporting path only when the server config enables
            // it. Every other error goes straight to the outer handler.
            if (exception.errorCode == PlaybackException.PlaybackError.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE
                && MultiViewServerConfig.shouldReportMultiviewSyeErrors()) {
                handleMultiviewSyeError(exception, contentConfig, followedByPlaybackStart)
            } else {
                this@PlayerImpl.handleMediaError(exception.errorCode.externalCode)
            }
        }

        private fun handleMultiviewSyeError(exception: PlaybackException, contentConfig: ContentConfig, followedByPlaybackStart: Boolean) {
            val isMultiviewPlayer = innerPlayerConstraint.multiplayerState != null
            val titleId = contentConfig.titleId
            val isTrailer = contentConfig.videoType.isTrailer
            val isLive = contentConfig.videoType.isLive
            // One id is shared by the fulfillment report and the error event, tying the two
            // together.
            val randomEventId = UUID.randomUUID().toString()

            // Set before any reporter is created or used.
            hasFatalErrorBeenReported.set(true)

            // Reporters are created lazily and reused afterwards. The player reporter is
            // initialized and produced only on first creation.
            if (aloysiusPlayerReporter == null) {
                aloysiusPlayerReporter = mediaSystem.playbackMediaEventReportersFactory.createPlayerReporter(titleId, playerId, isMultiviewPlayer, isTrailer)
                aloysiusPlayerReporter!!.initialize()
                aloysiusPlayerReporter!!.produce()
            }

            AloysiusDeviceFulfillmentReporter.reportDeviceFulfillment(randomEventId, titleId, isLive, isMultiviewPlayer, isTrailer)

            // When playback start follows, the play interaction and playback open are reported
            // before the error event.
            if (followedByPlaybackStart) {
                if (aloysiusInteractionReporter == null) {
                    aloysiusInteractionReporter = mediaSystem.playbackMediaEventReportersFactory.createInteractionReporter(titleId, isMultiviewPlayer, isTrailer)
                    reportingFeature.interactionReporter = aloysiusInteractionReporter!!
                }
                reportInteractionPlay()
                reportPlaybackOpen()

                // The multiplayer open report is sent at most once, guarded by
                // isMultiplayerOpenReported.
                if (innerPlayerConstraint.multiplayerState != null && !isMultiplayerOpenReported.get()) {
                    reportOnMultiplayerStateChange(null, innerPlayerConstraint.multiplayerState)
                    isMultiplayerOpenReported.set(true)
                }
            }

            // The error event is sent only when this call creates the error reporter. A later call
            // with an existing reporter skips it and only reaches the outer handler.
            if (aloysiusErrorEventReporter == null) {
                aloysiusErrorEventReporter = mediaSystem.playbackMediaEventReportersFactory.createErrorEventReporter(titleId, playerId, isMultiviewPlayer, isTrailer)
                aloysiusErrorEventReporter!!.initialize()
                val fatalPlaybackError = FatalPlaybackErrorEvent(TimeSpan.now(), exception, randomEventId)
                aloysiusErrorEventReporter!!.reportError(
                    exception.errorCode.toString(),
                    exception.message.toString(),
                    true,
                    fatalPlaybackError.getPlaybackException(),
                    randomEventId
                )
            }

            // Runs on every path, so the outer handler always sees the error.
            this@PlayerImpl.handleMediaError(exception.errorCode.externalCode)
        }

        private fun downloadIsReadyToWatch(download: PVDownloadPlayerShim, contentConfig: ContentConfig): Boolean {
            val startPosition = contentConfig.positionConfig?.position ?: contentConfig.position ?: 0L
            // The start point is checked before playability, so a missing start point reports
            // RESUME_POINT_UNAVAILABLE even if the download is also unplayable.
            if (!DownloadReadyToWatchUtils.hasEnoughContentToPlayFromTimecode(download, startPosition, networkConnectionManager)) {
                PlayerDLog.warnf("LoadingState: Error launching playback for %s because start point is not downloaded!", contentConfig)
                QALog.newQALog(PlaybackQAEvent.UNEXPECTED_PLAYBACK_FAILURE)
                    .addMetric(PlaybackQAMetric.ERROR_CODE, "Start point of playback not downloaded")
                    .send()
                this@PlayerImpl.handleMediaError(DownloadExecutionErrorCode.RESUME_POINT_UNAVAILABLE)
                return false
            } else if (!DownloadReadyToWatchUtils.isDownloadPlayable(download)) {
                PlayerDLog.warnf("LoadingState: Error launching playback for %s because download %s is not playable!", contentConfig, download)
                QALog.newQALog(PlaybackQAEvent.UNEXPECTED_PLAYBACK_FAILURE)
                    .addMetric(PlaybackQAMetric.ERROR_CODE, "Download is not in a playable state")
                    .send()
                // The download's own error code is preferred; ERRORED_DOWNLOAD_NOT_PLAYABLE is the
                // fallback when it has none.
                if (download.errorCode.isPresent) {
                    this@PlayerImpl.handleMediaError(download.errorCode.get())
                } else {
                    this@PlayerImpl.handleMediaError(DownloadExecutionErrorCode.ERRORED_DOWNLOAD_NOT_PLAYABLE)
                }
                return false
            }
            return true
        }

        //</editor-fold>
    }

    /** Represents the client's logical internal player state. */
    enum class ClientPlaybackState {
        Uninitialized,
        Playing,
        Pausing,
        Paused
    }

    /**
     * Listens to playback event
     */
    inner class PlaybackAdEventListener : AdEnabledVideoEventListener by AbstractAdEnabledVideoEventListener {
        /**
         * Whether captions were showing when the current ad break began, used to restore them
         * afterwards.
         */
        private var isSubtitlesEnabled = false

        override fun onBeginAdClip(adClip: AdClip) {
            // Record the clip, flag the timeline index for update, then rebuild time data for the
            // new clip.
            this@PlayerImpl.currentAdClip = adClip
            this@PlayerImpl.updateCurrentTimelineItemIndex.set(true)
            this@PlayerImpl.initializeTimeData()
        }

        override fun onEndAdClip(adClip: AdClip) {
            // Cleared on both normal end and clip error.
            currentAdClip = null
        }

        override fun onBeginAdBreak(adBreak: AdBreak) {
            // Play is triggered asynchronously at the start of each ad break.
            doTriggerAsync(Triggers().Play())
            isAdBreakPlayed.set(adBreak.isPlayed)

            // A missing timed-text stream counts as captions off. Captions that were showing are
            // hidden for the break.
            isSubtitlesEnabled = streamFeature.getTimedTextStreams()?.isShowingCaptions ?: false
            if (isSubtitlesEnabled) {
                streamFeature.getTimedTextStreams()?.showCaptions(false)
            }
            aloysiusCyclicEventMasterController.onPlaybackStarted()
        }

        override fun onEndAdBreak(adBreak: AdBreak) {
            // Normal end and break error share onAdBreakEnd, so captions come back either way.
            onAdBreakEnd()
        }

        override fun onAdClipError(adClip: AdClip, error: AdError) {
            currentAdClip = null
        }

        override fun onAdBreakError(adBreak: AdBreak, error: AdError) {
            onAdBreakEnd()
        }

        private fun onAdBreakEnd() {
            // Captions are re-shown only if they were showing when the break began, so captions
            // the user had off stay off.
            if (isSubtitlesEnabled) {
                streamFeature.getTimedTextStreams()?.showCaptions(true)
            }
        }
    }

}
