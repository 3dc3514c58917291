package com.amazon.video.sdk.player

import com.amazon.avod.core.CachedPresentationCallback
import com.amazon.avod.core.RothkoPlayer
import com.amazon.avod.fsm.BlockingStateMachine
import com.amazon.avod.fsm.StateBase
import com.amazon.avod.fsm.Trigger
import com.amazon.avod.media.events.AloysiusMultiplayerReporter
import com.amazon.avod.media.events.model.AloysiusPlayerCapability
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter
import com.amazon.avod.media.framework.error.GenericMediaException
import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.media.playback.VideoPlayer
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.VideoRenderingSettings
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.avod.util.Throwables2
import com.amazon.video.sdk.capabilities.ZoomLevel
import com.amazon.video.sdk.multiplayer.OperationType
import com.amazon.video.sdk.multiplayer.PlayerDispatcher
import com.amazon.video.sdk.player.fsm.Triggers
import com.amazon.video.sdk.player.timeline.TimeData
import com.amazon.video.sdk.player.util.VideoSpecUtil
import com.amazon.video.sdk.stream.VideoVariant
import java.util.Locale

/**
 * Player backed by a blocking state machine. Most public calls only log, report and post a trigger
 * or executor task, so their effect happens after they return.
 */
class PlayerImpl :
    BlockingStateMachine<PlayerImpl.PlayerFeatureState.Type, Triggers.Type>(),
    Player,
    RothkoPlayer {
        private var cachedPresentationCallback: CachedPresentationCallback? = null
        /**
         * Resume point used when content is reloaded to apply a new static constraint.
         */
        private var currentPositionMs: Long = 0L
        private var isRothkoUI: Boolean = false
        private var isUIPlayerV2: Boolean = false
        private lateinit var videoPlayer: VideoPlayer
        private val playerDispatcher: PlayerDispatcher
        private val shouldReportPlayerSdkSeek: Boolean
        private val aloysiusMultiplayerReporter: AloysiusMultiplayerReporter
        private val aloysiusPlayerCapabilityReporter: AloysiusPlayerCapabilityReporter
        private val isSequentialPlayerOperationEnabled: Boolean
        private val playerImplLogPrefix: String
        @Volatile
        private var zoomLevelInternal: ZoomLevel
        private var innerPlayerConstraint: PlayerConstraint
        private var innerRenderingConfig: RenderingConfig
        private var videoPresentation: VideoPresentation? = null
        private var videoPresentationEventListener: PlayerVideoPresentationEventListener? = null
        private var currentContent: ContentConfig? = null
        private var videoRenderingSettings: VideoRenderingSettings
        private var currentTimeData: TimeData
        private var aloysiusErrorEventReporter: AloysiusErrorEventReporter? = null

        /**
         * FSM states for Player Features
         */
        abstract class PlayerFeatureState(player: PlayerImpl, private val _type: Type) : StateBase<PlayerFeatureState.Type, Triggers.Type>(player) {
            override fun getType(): Type {
                return _type
            }

            abstract override fun enter(trigger: Trigger<Triggers.Type>)

            /**
             * FSM state
             */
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
         * A null-to-non-null change reports entering multiplayer plus the Multiview capability. A
         * non-null-to-null change reports nothing.
         */
        private fun reportOnMultiplayerStateChange(oldState: MultiplayerState?, newState: MultiplayerState?) {
            if (oldState == null && newState != null) {
                aloysiusMultiplayerReporter.onPlayerEnterMultiplayerExperience(
                    mapToReportableExperienceType(newState.experienceType),
                    mapToReportableViewportPosition(newState.viewportPosition),
                    newState.audioFocus,
                    newState.activeStreamCount,
                    newState.titleId
                )
                aloysiusPlayerCapabilityReporter.reportPlayerCapabilityEvent(
                    newState.titleId,
                    null,
                    mutableListOf(AloysiusPlayerCapability.Multiview)
                )
            }

            // Both states must be non-null, so the change report never fires on entry or exit,
            // only between two multiplayer states.
            val stateTransition = (oldState != null && newState != null)
            val stateHasChanged = (oldState != newState)
            if (stateTransition && stateHasChanged) {
                newState?.let {
                    aloysiusMultiplayerReporter.onPlayerMultiplayerStateChange(
                        mapToReportableExperienceType(newState.experienceType),
                        mapToReportableViewportPosition(newState.viewportPosition),
                        newState.audioFocus,
                        newState.activeStreamCount,
                        newState.titleId
                    )
                    // An audio switch is reported only for the stream that gains audio focus.
                    if (newState.audioFocus) {
                        aloysiusMultiplayerReporter.reportMultiviewAudioSwitchEvent(newState.titleId)
                    }
                }
            }
        }

        /**
         * A type without a mapping throws IllegalStateException instead of being reported.
         */
        private fun mapToReportableExperienceType(
            multiplayerExperienceType: MultiplayerExperienceType
        ): AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType {
            return when (multiplayerExperienceType) {
                MultiplayerExperienceType.Multiview -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.Multiview
                MultiplayerExperienceType.WhipAround -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.WhipAround
                MultiplayerExperienceType.PictureInPicture -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.PictureInPicture
                MultiplayerExperienceType.AutoplayCarousel -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.AutoplayCarousel
                MultiplayerExperienceType.Glance -> AloysiusMultiplayerReporter.AloysiusMultiplayerExperienceType.Glance
                else -> throw IllegalStateException(
                    String.format(Locale.US, "Unknown multiplayer experience type %s", multiplayerExperienceType)
                )
            }
        }

        private fun mapToReportableViewportPosition(
            viewportPosition: MultiplayerViewportPosition?
        ): AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition? {
            // A missing viewport position is passed on as null; only an unmapped non-null value
            // throws.
            if (viewportPosition == null) {
                return null
            }
            return when (viewportPosition) {
                MultiplayerViewportPosition.Primary -> AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition.Primary
                MultiplayerViewportPosition.Secondary -> AloysiusMultiplayerReporter.AloysiusMultiplayerViewportPosition.Secondary
                else -> throw IllegalStateException(
                    String.format(Locale.US, "Unknown multiplayer viewport position %s", viewportPosition)
                )
            }
        }

        /**
         * Reloads the current content from the current position so that a new static constraint takes effect.
         */
        private fun reloadPlayerOnStaticConstraintUpdate() {
            // The state is read before unload(), so the choice below depends on what the player
            // was doing before the reload.
            val type = currentState.type
            val currentContent = this.currentContent ?: return
            // The copy resumes at currentPositionMs. For example, with the player at 90000 ms, the
            // reload starts from 90000 ms instead of the original start position.
            val reloadContent = (currentContent as ContentConfigData).copy(
                position = currentPositionMs,
                positionConfig = currentContent.positionConfig?.copy(currentPositionMs)
            )
            SDKPlayerLogger.log(
                "Reloading player with content(%s) to apply static constraint(%s)",
                reloadContent,
                innerPlayerConstraint
            )
            unload()
            // Only PLAYING or SEEKING restart playback with the current rendering config. PAUSED
            // and every other state only load, so playback does not resume on its own.
            if (type != PlayerFeatureState.Type.PLAYING && type != PlayerFeatureState.Type.SEEKING) {
                load(reloadContent)
                return
            }
            start(reloadContent, renderingConfig)
        }

        private fun applyDynamicConstraint() {
            // A null or UNKNOWN max variant leaves the resolution band unchanged. The init check
            // guards access to the lateinit videoPlayer.
            if (innerPlayerConstraint.dynamicConstraint.maxVideoVariant != null &&
                innerPlayerConstraint.dynamicConstraint.maxVideoVariant != VideoVariant.UNKNOWN &&
                checkVideoPlayerInitialized(false)
            ) {
                SDKPlayerLogger.log("Applying dynamic constraint(%s)", innerPlayerConstraint.dynamicConstraint)
                val playbackExperienceController = videoPlayer.playbackExperienceController
                // Non-null here because of the check above.
                val maxVideoVariant = innerPlayerConstraint.dynamicConstraint.maxVideoVariant!!
                playbackExperienceController.changeMaxResolution(
                    VideoSpecUtil.mapVideoVariantToResolutionBand(maxVideoVariant)
                )
            }
        }

        override var renderingConfig: RenderingConfig
            get() = innerRenderingConfig
            set(renderingConfig) {
                SDKPlayerLogger.log("setRenderingConfig(%s)", renderingConfig)
                // The config is stored and applied on the executor, so the getter returns the
                // previous config until this task runs.
                postToExecutor {
                    try {
                        updateRenderingConfig(renderingConfig)
                    } catch (e: MediaException) {
                        val errorMessage = "RenderingConfig has uninitialized property in " +
                            "${renderingConfig.surfaceHandlingMode} mode in ${currentState.type} state."
                        // In LOADING, PLAYING and PAUSED the surface is needed right away, so the
                        // failure goes to handleMediaError and is reported as fatal. In other
                        // states it is only logged and reported as non-fatal. In every case the
                        // config is not applied.
                        when (currentState.type) {
                            // The surface is needed right away in these states, so the failure is fatal.
                            PlayerFeatureState.Type.LOADING,
                            PlayerFeatureState.Type.PLAYING,
                            PlayerFeatureState.Type.PAUSED -> {
                                handleMediaError(e.errorCode.externalCode)
                                aloysiusErrorEventReporter?.reportError("Playback surface failure", errorMessage, true, e)
                            }
                            else -> {
                                PlayerDLog.errorf(errorMessage)
                                aloysiusErrorEventReporter?.reportError("Playback surface failure", errorMessage, false, e)
                            }
                        }
                        return@postToExecutor
                    }

                    val type = currentState.type
                    // By this point updateRenderingConfig has already stored the new config. In
                    // these states only applying it to the player and presentation is skipped.
                    when (type) {
                        PlayerFeatureState.Type.UNLOADING,
                        PlayerFeatureState.Type.DESTROYED,
                        PlayerFeatureState.Type.ERROR -> {
                            val errorMessage = String.format(
                                "Unable to process SDK.Player.setRenderingConfig(%s) since the player is in state: %s, that does not support this operation.",
                                renderingConfig,
                                type
                            )
                            PlayerDLog.errorf(errorMessage)
                            Throwables2.propagateIfWeakMode("SDK.Player.setRenderingConfig", errorMessage)
                            return@postToExecutor
                        }
                        else -> {}
                    }

                    // videoPlayer is lateinit and may not be created yet. The presentation below
                    // is updated independently when it exists.
                    if (checkVideoPlayerInitialized(false)) {
                        videoPlayer.playbackExperienceController.changeOutputDisplay(videoRenderingSettings)
                    }
                    videoPresentation?.let {
                        getStreamFeature().changeParentView(it, videoRenderingSettings)
                    }
                }
            }

        @Throws(GenericMediaException::class)
        private fun updateRenderingConfig(renderingConfig: RenderingConfig) {
            innerRenderingConfig = renderingConfig
            validateRenderingConfig(renderingConfig)
            // A config without a zoom level keeps the previous zoom, which CREATE mode then uses.
            renderingConfig.zoomLevel?.let {
                zoomLevelInternal = it
            }
            val settings = when (renderingConfig.surfaceHandlingMode) {
                // CREATE requires parentView. ATTACH requires both parentView and playbackSurface.
                // A null in either mode throws here.
                SurfaceHandlingMode.CREATE -> {
                    val parentView = renderingConfig.parentView!!
                    val systemUiFlags = renderingConfig.systemUiFlags
                    val enableVideoTrackRecreation = renderingConfig.enableVideoTrackRecreation
                    val webViewProvider = renderingConfig.ivaConfig?.webViewProvider?.let { IVAWebViewProviderImpl(it) }
                    val requestCallbacks = renderingConfig.ivaConfig?.requestCallbacks
                    VideoRenderingSettings(
                        parentView,
                        systemUiFlags,
                        false,
                        enableVideoTrackRecreation,
                        webViewProvider,
                        requestCallbacks,
                        renderingConfig.videoResolution,
                        renderingConfig.maxVideoResolution,
                        toPlaybackZoomLevel(zoomLevelInternal)
                    )
                }
                SurfaceHandlingMode.ATTACH -> {
                    VideoRenderingSettings(
                        renderingConfig.parentView!!,
                        renderingConfig.playbackSurface!!,
                        renderingConfig.enableVideoTrackRecreation
                    )
                }
                SurfaceHandlingMode.AUDIO_ONLY -> {
                    VideoRenderingSettings(renderingConfig.enableVideoTrackRecreation)
                }
            }
            videoRenderingSettings = settings
            SDKPlayerLogger.log("updateRenderingConfig(%s) generated videoRenderingSettings(%s)", renderingConfig, settings)
        }

        override fun load(content: ContentConfig) {
            SDKPlayerLogger.log("load(%s)", content)
            // Live content is never loaded through this call.
            if (content.videoType.isLive) {
                PlayerDLog.warnf(playerImplLogPrefix + ":Ignoring load call for live content.")
                return
            }
            // Reloading content equal to the current one is ignored. To force a reload, pass a
            // changed ContentConfig.
            if (content == currentContent) {
                PlayerDLog.warnf(playerImplLogPrefix + ":Ignoring load call for same content.")
                return
            }
            // With sequential operations on, the dispatcher runs loadAction in order with other
            // queued player actions.
            if (isSequentialPlayerOperationEnabled) {
                playerDispatcher.enqueuePlayerAction(this, OperationType.LOAD, content, null, ::loadAction)
                return
            }
            loadAction(content, null)
        }

        override fun unload() {
            SDKPlayerLogger.log("unload()")
            // Stop is reported and pending queued actions are dropped before the Unload trigger is
            // posted, so a queued load or start cannot run after this unload.
            reportInteractionStop()
            if (isSequentialPlayerOperationEnabled) {
                playerDispatcher.dequeuePlayerAction(this)
            }
            // Surface creation is cancelled on the executor, ahead of the Unload trigger posted
            // just after.
            postToExecutor {
                if (checkVideoPlayerInitialized(false)) {
                    videoPlayer.cancelSurfaceCreation()
                }
            }
            doTriggerAsync(Triggers().Unload(null, false))
        }

        override fun start(content: ContentConfig, renderingConfig: RenderingConfig) {
            SDKPlayerLogger.log("start(%s, %s)", content, renderingConfig)
            if (isSequentialPlayerOperationEnabled) {
                playerDispatcher.enqueuePlayerAction(this, OperationType.START, content, renderingConfig, ::startAction)
                return
            }
            startAction(content, renderingConfig)
        }

        override fun start(content: ContentConfig, renderingConfig: RenderingConfig, callback: CachedPresentationCallback) {
            SDKPlayerLogger.log("start(%s, %s, callback)", content, renderingConfig)
            // The callback is stored before start, so it is in place when the start action runs,
            // including when the action is queued.
            cachedPresentationCallback = callback
            start(content, renderingConfig)
        }

        override fun start(content: ContentConfig, callback: CachedPresentationCallback) {
            SDKPlayerLogger.log("start(%s, callback)", content)
            // This overload uses the current rendering config. That may still be the previous
            // value if a setter task has not run yet.
            cachedPresentationCallback = callback
            start(content, renderingConfig)
        }

        override fun setIsRothkoUI(isRothkoUI: Boolean) {
            this.isRothkoUI = isRothkoUI
        }

        override fun getIsRothkoUI(): Boolean {
            return isRothkoUI
        }

        override fun setIsUIPlayerV2(isUIPlayerV2: Boolean) {
            this.isUIPlayerV2 = isUIPlayerV2
        }

        override fun pause() {
            SDKPlayerLogger.log("pause()")
            reportEvent(AloysiusInteractionReporter.Type.Pause)
            doTriggerAsync(Triggers().Pause())
        }

        override fun play() {
            SDKPlayerLogger.log("play()")
            reportInteractionPlay()
            doTriggerAsync(Triggers().Play())
        }

        override fun seek(position: Long) {
            SDKPlayerLogger.log("seek(%s)", position)
            if (isUIPlayerV2 && isInRapidRecap()) {
                // Seeking to or past the end of the recap completes it.
                if (position >= (currentTimeData.playableRange.end ?: Long.MAX_VALUE)) {
                    videoPresentation?.let { presentation ->
                        videoPresentationEventListener?.onCompletion(presentation)
                    }
                    return
                }
            }
            val currentPosition = currentTimeData.currentPosition
            if (shouldReportPlayerSdkSeek) {
                // A seek to the current position reports neither direction but still posts the
                // Seek trigger.
                if (position > currentPosition) {
                    reportEvent(AloysiusInteractionReporter.Type.SeekForward)
                } else if (position < currentPosition) {
                    reportEvent(AloysiusInteractionReporter.Type.SeekBackward)
                }
            }
            doTriggerAsync(Triggers().Seek(position))
        }
    }
