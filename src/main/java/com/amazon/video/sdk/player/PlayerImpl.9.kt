package com.amazon.video.sdk.player

import com.amazon.atvplaybackdevice.types.ConsumptionType
import com.amazon.avod.content.ContentSessionType
import com.amazon.avod.content.config.RapidRecapConfig
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.crashreporting.CrashMetadataReporter
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.MediaSystem
import com.amazon.avod.media.events.AloysiusMicroTraceReporter
import com.amazon.avod.media.events.MediaEventContext
import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.media.playback.MultiviewType
import com.amazon.avod.media.playback.VideoOptions
import com.amazon.avod.media.playback.VideoSpecification
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.playback.PlaybackException
import com.amazon.avod.playbackclient.presentation.CachedVideoPresentation
import com.amazon.avod.playbackclient.presentation.PrepareFailedException
import com.amazon.avod.playbackclient.presentation.PresentationCache
import com.amazon.avod.playbackresourcev2.SlateModel
import com.amazon.avod.playbackresourcev2.SlateType
import com.amazon.avod.userdownload.PVDownloadManagerPlayerShim
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.multiplayer.PlayerState
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.playlist.PlaylistFeatureImpl
import com.amazon.video.sdk.player.reporting.PlaybackReportingEventListener
import com.amazon.video.sdk.player.timeline.metadata.ContentMetadata
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.utils.PlaybackUtilsImpl
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Player driven by a blocking state machine. Each state handles the triggers that move the player
 * through loading, playback and teardown.
 */
class PlayerImpl(
    attr: PlayerAttributes
) : BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(),
    Player,
    RothkoPlayer {

    private val playerDispatcher: PlayerDispatcher = attr.playerDispatcher
    private val presentationCache: PresentationCache = attr.presentationCache
    private var mediaSystem: MediaSystem = attr.mediaSystem
    private val downloadManager: PVDownloadManagerPlayerShim = attr.pvDownloadPlayerShim
    private val videoSpecUtil: VideoSpecUtil = attr.videoSpecUtil
    private val crashMetadataReporter: CrashMetadataReporter? = attr.crashMetadataReporter
    private var isUIPlayerV2 = attr.config.additionalConfigs.isPlayerUserInterfaceV2
    private var cachedVideoPresentation: CachedVideoPresentation? = null
    internal var currentContent: ContentConfig? = null
    private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
    private var videoOptions: VideoOptions? = null
    private var videoSpecification: VideoSpecification? = null
    private var currentStoragePath: File? = null
    internal var currentSlateModel: SlateModel? = null
    private val shouldReplayEventsForCachedPresentation: Boolean = attr.shouldReplayEventsForCachedPresentation
    private var hasFatalErrorBeenReported = AtomicBoolean(false)
    private val playerImplLogPrefix: String = "PlayerImpl"
    private val isPlaying = AtomicBoolean(false)
    private val isMultiplayerOpenReported = AtomicBoolean(false)
    private val isStartMicroTraceCalled = AtomicBoolean(false)
    internal val playbackContentStateChangeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>> = mutableSetOf()
    internal val playbackContentStateChangeOneTimeEventListenerSet: MutableSet<EventListener<PlayerEvent.ContentStateChange>> = mutableSetOf()
    private var innerPlayerConstraint: PlayerConstraint = attr.playerConstraint
    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null
    private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null
    private var aloysiusMicroTraceReporter: AloysiusMicroTraceReporter? = null
    val playlistFeature: PlaylistFeatureImpl = attr.playlistFeature

    companion object

    abstract class PlayerFeatureState(player: PlayerImpl, private val _type: PlayerFeatureState.Type) :
        StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {

        override fun getType(): Type {
            return _type
        }

        abstract override fun enter(trigger: Trigger<Triggers.Type>)

        /**
         * The states a PlayerImpl can be in, as reported by getType of each state.
         */
        enum class Type {
            IDLE, LOADING, PLAYING, PAUSED, SEEKING, UNLOADING, DESTROYED, ERROR, BLOCKED
        }
    }

    // Handles a load trigger: prepares the content, its playback resources and its presentation
    inner class LoadingState : PlayerFeatureState(this@PlayerImpl, PlayerFeatureState.Type.LOADING) {
        override fun enter(trigger: Trigger<Triggers.Type>) {
            val loadTrigger = trigger as? Triggers.Load
                ?: return PlayerDLog.warnf("$playerImplLogPrefix:Cast error: Trigger cannot be cast to Load")

            // The fatal-error flag is cleared only when a different content is loaded, so
            // reloading the same content keeps it set.
            if (loadTrigger.content != currentContent) {
                hasFatalErrorBeenReported.set(false)
            }
            // The pool decides first. When the dispatcher refuses, this load moves to the blocked
            // state and none of the steps below run.
            val dispatched = dispatchPlayerToPool(PlayerState.Loading, this@PlayerImpl.playerId, (trigger as Triggers.Load).content)
            if (!dispatched) {
                // Block on the players that keep this one out of the pool
                val blocked = playerDispatcher.getBlockingPlayers((trigger as Triggers.Load).content)
                return doTrigger(Triggers().Block(blocked))
            }

            if ((trigger as Triggers.Load).content.playbackExperiences.contains(PlaybackExperience.Autoplay)) {
                setStreamIntent(StreamIntent.Autoplay)
            }
            // The listener here still belongs to the previous load, so the exit report below goes
            // through the previous playback's listener.
            val eventReporter = videoPresentationEventListener as? PlaybackReportingEventListener
            reportingFeature.setPlaybackEventReportingListener(eventReporter)
            // Report the exit of the previous playback
            if (trigger.isFollowedByPlaybackStart) {
                val vpel = videoPresentationEventListener
                if (vpel != null && !vpel.isPlaybackExitReported) {
                    reportPlaybackExit()
                }
            }
            // Set the new rendering config
            try {
                // A rendering config that cannot be applied stops the load before any content
                // state changes.
                trigger.renderingConfig?.let { updateRenderingConfig(it) }
            } catch (exp: MediaException) {
                handleMediaError(exp.errorCode.externalCode)
                //Log metric
                aloysiusErrorEventReporter?.reportError(
                    "Playback surface operation failure",
                    "RenderingConfig has uninitialized property in ${trigger.renderingConfig?.surfaceHandlingMode} mode",
                    true, exp
                )
                return
            }

            // The trigger content must be a ContentConfigData, because any other ContentConfig
            // makes this cast throw ClassCastException.
            val oldContent = trigger.content
            val tempFixedContent = sanitizePlaybackEnvelopeUsage(oldContent as ContentConfigData)

            // Live and trailer content never uses an offline download, so the lookup is skipped
            // for them.
            val matchingDownload = if (tempFixedContent.videoType.isLive || tempFixedContent.videoType.isTrailer) null else downloadManager.getOfflineDownloadIfPresent(tempFixedContent.titleId, tempFixedContent.sessionContext).orNull()

            // A download that is present but not ready ends the load without changing any state.
            if (matchingDownload != null && !downloadIsReadyToWatch(matchingDownload, tempFixedContent)) {
                return
            }

            val storagePath = matchingDownload?.storagePath

            // Everything in this block is rebuilt only when the sanitized content or the download
            // path changes, so the same title loaded from a download and then from streaming is
            // treated as new. The reporters are cleared so that new ones are created further down
            // for the new playback.
            if (tempFixedContent != currentContent || storagePath != currentStoragePath) {
                aloysiusPlaybackReporter = null
                aloysiusInteractionReporter = null
                aloysiusErrorEventReporter = null
                aloysiusMicroTraceReporter = null
                videoOptions = videoSpecUtil.createVideoOptions(tempFixedContent, config.additionalConfigs.clientId)
                // update CMR custom metadata
                crashMetadataReporter?.reportCustomMetadata(mapOf(
                    crashMetadataReporter.clientIdKey to config.additionalConfigs.clientId,
                    crashMetadataReporter.gtiKey to tempFixedContent.titleId,
                    crashMetadataReporter.streamTypeKey to tempFixedContent.videoType.name,
                ))
                val resourcesData = getPlaybackResourcesData(tempFixedContent)
                val playbackResources = run {
                    // Resources already held are used as they are. Only live content fetches
                    // resources here, and other content gets null.
                    if (currentPlaybackResources != null) {
                        currentPlaybackResources
                    } else if (tempFixedContent.videoType.isLive) {
                        try {
                            // Live resources are fetched even with missing slates and without the
                            // multi-audio language check, limited to what the player constraint
                            // allows.
                            PlaybackUtilsImpl.getPlaybackResources(
                                tempFixedContent,
                                resourcesData.initialAudioTrackId,
                                resourcesData.rendererSchemeType,
                                VideoSpecUtil.sanitizePlaybackExperiencesWithConstraint(tempFixedContent.playbackExperiences, innerPlayerConstraint),
                                /*ignoreMissingSlates=*/true,
                                /*ignoreMultiAudioLanguageCheck*/true,
                                consumptionType = ConsumptionType.Streaming,
                                contentSessionType = ContentSessionType.STREAMING,
                                limitToAVC = innerPlayerConstraint.staticConstraint.limitToAVC
                                )
                        } catch (exp: MediaException) {
                            // Returning here leaves currentContent on the previous content, but
                            // the reporters are already cleared and videoOptions already replaced.
                            handleMediaError(exp.errorCode.externalCode)
                            return
                        }
                    } else {
                        null
                    }
                }
                currentPlaybackResources = playbackResources
                // A multiview type is set only when a multiplayer state exists. The global server
                // config then chooses between client and server side, and any other value gives
                // NONE.
                val multiViewType = when {
                    // Client Side Only
                    (innerPlayerConstraint.multiplayerState != null && MultiViewServerConfig.multiviewType == com.amazon.video.sdk.player.multiview.MultiviewType.CLIENT_SIDE) -> {
                        MultiviewType.CLIENT_SIDE_MULTIVIEW
                    }
                    // Server Side Only
                    (innerPlayerConstraint.multiplayerState != null && MultiViewServerConfig.multiviewType == com.amazon.video.sdk.player.multiview.MultiviewType.SERVER_SIDE) -> {
                        MultiviewType.SERVER_SIDE_MULTIVIEW
                    }
                    // Not in multiview
                    else -> {
                        MultiviewType.NONE
                    }
                }
                try {
                    videoSpecification = videoSpecUtil.createVideoSpec(
                        tempFixedContent,
                        /*customizedRate = */ null,
                        resourcesData.preferredAudioStreams,
                        resourcesData.initialAudioTrackId,
                        playbackResources,
                        multiViewType,
                        initialLiveAudioTrackLabel = resourcesData.liveAudioLanguage,
                        playerConstraint = innerPlayerConstraint,
                        showFirstFrame = config.additionalConfigs.showFirstFrameOnLoad,
                    )
                } catch (exp: PlaybackException) {
                    handleMediaError(exp, tempFixedContent, trigger.isFollowedByPlaybackStart)
                    return
                }
                videoPresentationEventListener = PlayerVideoPresentationEventListener( tempFixedContent)
            }
            // currentContent and currentStoragePath are updated only after every step above that
            // can return early has succeeded.
            currentContent = tempFixedContent
            currentStoragePath = storagePath
            if (currentStoragePath == null) {
                SDKPlayerLogger.log("The current content is not downloaded")
            } else {
                SDKPlayerLogger.log("The current content has been downloaded")
            }
            reportingFeature.setCurrentContentConfig(tempFixedContent)
            val vpel = videoPresentationEventListener as? PlaybackReportingEventListener
            if (vpel != null) {
                reportingFeature.setPlaybackEventReportingListener(vpel)
            }
            if (trigger.isFollowedByPlaybackStart) {
                // Reporters still set from the current playback are re-used; only a new playback gets a new one.
                if (aloysiusInteractionReporter == null) {
                    // The interaction reporter is flagged as client side multiview only when the
                    // player is in multiview and the spec was built that way.
                    val isMvCSV = isInMultiview() && (videoSpecification?.multiviewType == MultiviewType.CLIENT_SIDE_MULTIVIEW)
                    val interactionReporter = mediaSystem.playbackMediaEventReportersFactory
                        .createInteractionReporter(tempFixedContent.titleId, isMvCSV, tempFixedContent.videoType.isTrailer)
                    reportingFeature.setInteractionReporter(interactionReporter!!)
                    aloysiusInteractionReporter = interactionReporter
                }
                reportInteractionPlay()
                // Report playback open event
                if (videoPresentationEventListener?.isPlaybackOpenReported == false) {
                    reportPlaybackOpen()
                    if (innerPlayerConstraint.multiplayerState != null) {
                        reportOnMultiplayerStateChange(null, innerPlayerConstraint.multiplayerState)
                        isMultiplayerOpenReported.set(true)
                    }
                }
            }
            if (aloysiusMicroTraceReporter == null) {
                aloysiusMicroTraceReporter = mediaSystem.playbackMediaEventReportersFactory.createAloysiusMicroTraceReporter()
            }
            // getAndSet makes the PlayerInit micro trace start only the first time any load
            // reaches this point, because this method never clears the flag.
            if (!isStartMicroTraceCalled.getAndSet(true)) {
                // Set default micro trace event context
                aloysiusMicroTraceReporter?.setMediaEventContext(
                    MediaEventContext.createMediaEventContext(
                        tempFixedContent.titleId,
                        playerId,
                        isInMultiview() && (videoSpecification?.multiviewType == MultiviewType.CLIENT_SIDE_MULTIVIEW),
                        tempFixedContent.videoType.isTrailer
                    )
                )
                //Report micro trace event on player init
                aloysiusMicroTraceReporter?.onMicroTraceEventStart(
                    AloysiusMicroTraceReporter.AloysiusMicroTraceType.PlaybackStartup,
                    AloysiusMicroTraceReporter.AloysiusMicroTraceStepStateName.PlayerInit,
                    null,
                    null,
                    null
                )
            }
            if (trigger.isFollowedByPlaybackStart) {
                try {
                    currentContent?.let { content ->
                        // Show the intro slate when rapid recap is on
                        if (content.playbackExperiences.contains(PlaybackExperience.RapidRecap) &&
                            isUIPlayerV2) {
                            // The intro slate is shown only when the resources contain an Intro
                            // slate. A slate without a URL falls back to the rapid recap config
                            // URL.
                            currentPlaybackResources?.slates?.let { slates ->
                                slates.find { it.type.orNull() == SlateType.Intro }?.let { slateModel ->
                                    val recapConfig = RapidRecapConfig.getInstance()

                                    // currentSlateModel is set only when an intro slate is found,
                                    // and otherwise it keeps its earlier value.
                                    currentSlateModel = slateModel
                                    val introSlateModel = ContentMetadata.SlateModel(
                                        slateModel.url.orNull() ?: recapConfig.introSlateFallbackUrl,
                                        recapConfig.introSlateFallbackUrl,
                                    )
                                    val slateContentStateChangeContext = ContentStateChangeContext(slateModel = introSlateModel)
                                    // Use the waiting state to put the intro slate on screen
                                    onPlayerEvent(
                                        PlayerEvent.ContentStateChange(ContentState.Waiting, slateContentStateChangeContext),
                                        playbackContentStateChangeEventListenerSet,
                                        playbackContentStateChangeOneTimeEventListenerSet
                                        )

                                    // Use a runner to loop the rendering of the intro slate
                                    startRecapSlateLoopRunner(
                                        introSlateModel,
                                        slateModel.minDisplayDurationInSeconds,
                                        slateModel.maxDisplayDurationInSeconds)
                                }
                            }
                        }
                    }

                    // Only try to re-use cached presentation if shouldReplayEventsForCachedPresentation is set to TRUE,
                    // not multiview, and callback not null
                    playlistFeature.registerStickyVideoPresentationEventListener(currentContent!!, videoPresentationEventListener!!)
                    // A null listener here means the presentation gets no listener of its own. The
                    // sticky listener registered just above still receives events.
                    val vpl = if (shouldReplayEventsForCachedPresentation &&
                        trigger.callback != null &&
                        !isInMultiview()
                        ) null else videoPresentationEventListener
                    cachedVideoPresentation = presentationCache.getPresentation(
                        this.videoSpecification!!,
                        videoOptions!!,
                        currentStoragePath,
                        getVideoRenderingSettings(),
                        vpl,
                        playerId
                    )
                    // The callback gets the cached presentation before listeners are attached to
                    // it below.
                    trigger.callback?.onCachedPresentationCreated(cachedVideoPresentation!!)
                } catch (ex: PrepareFailedException) {
                    // On a failed prepare, no presentation is set and isPlaying is left as it was.
                    handleMediaError(ex.errorCode)
                    loadTrigger.callback?.onPresentationError(ex)
                    return
                }
                cachedVideoPresentation?.let { PlayerDLog.logf("$playerImplLogPrefix: Load Followed by Playback start. Using ${it.presentation}") }
                setPresentationAndAttachListeners(cachedVideoPresentation!!.presentation)
            } else {
                // Without a playback start, the presentation is only prepared ahead in the cache
                // and nothing is attached. This relies on videoSpecification and videoOptions
                // being set by this or an earlier load.
                presentationCache.preparePresentationAsync(videoSpecification!!, videoOptions!!, currentStoragePath, getVideoRenderingSettings(), videoPresentationEventListener, playerId)
            }

            // Both paths leave the player not playing, whether the presentation was attached or
            // only prepared.
            isPlaying.set(false)
        }
    }
}
