/*
 * Passes the player's reporting calls on to reporters taken from the prepared video presentation:
 * interactions, interface states, custom metadata, capability events and playback open and exit.
 * Until a reporter is set, interaction events are queued with the time they arrived, then replayed
 * once an interaction reporter appears, with their time offset reduced by the wait. Other report
 * kinds are dropped while their reporter is null. Playback open and exit also depend on a content
 * config and on the listener's flags. The report methods and the queue share one lock object.
 */
package com.amazon.video.sdk.player.reporting

import android.view.ViewGroup

import com.amazon.avod.media.events.AloysiusReportingExtensions
import com.amazon.avod.media.events.model.AloysiusPlayerCapabilityReporter
import com.amazon.avod.media.playback.VideoPresentation
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataEvent
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusCustomMetadataReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInterfaceReporter
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusPlaybackReporter
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters
import com.amazon.avod.util.PlayerDLog
import com.amazon.avod.util.SDKPlayerLogger
import com.amazon.video.sdk.player.ContentConfig
import com.amazon.video.sdk.player.PlaybackSessionLifecycle
import com.amazon.video.sdk.player.reporting.interaction.Interaction
import com.amazon.video.sdk.player.reporting.interaction.Navigation
import com.amazon.video.sdk.player.reporting.interaction.PlayerCapability
import com.amazon.video.sdk.player.reporting.interaction.UiClick
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceComponentData
import com.google.common.collect.ImmutableMap

class ReportingFeatureImpl : ReportingFeature, PlaybackSessionLifecycle {

    /**
     * Holds the open and exit flags that reportPlaybackEvent checks; while null, neither OPEN nor
     * EXIT is ever reported.
     */
    private var playbackReportingEventListener: PlaybackReportingEventListener? = null

    /**
     * The fields hold values already converted to the reporter's types, so a flush can replay them
     * without the SDK types; timestampWhenQueued is wall-clock milliseconds and is used to shift
     * timeOffset at flush time.
     */
    private data class QueuedInteractionEvent(
        val type: AloysiusInteractionReporter.Type,
        val source: AloysiusInteractionReporter.Source,
        val navigation: AloysiusInteractionReporter.InteractionMediaEvent.Navigation?,
        val cause: AloysiusInteractionReporter.Cause?,
        val input: AloysiusInteractionReporter.Input?,
        val uiClick: AloysiusInteractionReporter.InteractionMediaEvent.UiClick?,
        val timeOffset: Long?,
        val timestampWhenQueued: Long
    )

    /**
     * These stay null until onPrepared or setInteractionReporter; onTerminate clears only the
     * interaction and playback reporters, so the interface, capability and custom metadata
     * reporters keep their last values.
     */
    private var aloysiusInteractionReporter: AloysiusInteractionReporter? = null
    private var aloysiusInterfaceReporter: AloysiusInterfaceReporter? = null
    private var aloysiusPlayerCapabilityReporter: AloysiusPlayerCapabilityReporter? = null
    private var aloysiusPlaybackReporter: AloysiusPlaybackReporter? = null
    private var aloysiusCustomMetadataReporter: AloysiusCustomMetadataReporter? = null
    private var videoPresentation: VideoPresentation? = null
    /**
     * Lock object for the report methods, reset and the flush, so queueing and replay do not
     * interleave on the event list.
     */
    private val mutex = Any()

    /**
     * Filled only while aloysiusInteractionReporter is null; emptied by a flush or by reset.
     */
    private val queuedInteractionEvents: MutableList<QueuedInteractionEvent> = mutableListOf()
    /**
     * While this is null, reportPlaybackEvent does nothing for any action.
     */
    private var currentContentConfig: ContentConfig? = null

    /**
     * Takes every reporter except the capability one from the presentation's playback experience
     * controller; if that yields null, those reporters stay null and queued interactions remain
     * queued.
     */
    override fun onPrepared(videoPresentation: VideoPresentation) {
        this.videoPresentation = videoPresentation

        @Suppress("DEPRECATION")
        val reporters: PlaybackMediaEventReporters? =
            videoPresentation.player.playbackExperienceController.aloysiusReporter

        aloysiusInterfaceReporter = reporters?.aloysiusInterfaceReporter
        // The capability reporter comes from a separate singleton, so it can be present even when
        // the presentation supplies no reporters.
        aloysiusPlayerCapabilityReporter =
            AloysiusReportingExtensions.getInstance()?.aloysiusPlayerCapabilityReporter
        aloysiusPlaybackReporter = reporters?.playbackReporter
        aloysiusInteractionReporter = reporters?.aloysiusInteractionReporter
        aloysiusCustomMetadataReporter = reporters?.aloysiusCustomMetadataReporter
        // Runs after the interaction reporter is assigned, so events queued before preparation are
        // sent to it.
        flushQueuedInteractionEvents()
    }

    override fun onStarted(videoPresentation: VideoPresentation) {
        // Still subject to every gate in reportPlaybackEvent, so a start without a content config
        // or listener reports nothing.
        reportPlaybackEvent(PlaybackAction.Open)
    }

    override fun onParentViewChanged(parentView: ViewGroup) {
        // No-op implementation
    }

    override fun onDestroy() {
    }

    override fun onTerminate() {
        // Exit is reported first, while the reporters and listener are still set; after the
        // nulling below it could not run.
        reportPlaybackEvent(PlaybackAction.Exit)
        // Resets the listener's flags even when the exit branch was skipped, such as when open was
        // never reported.
        playbackReportingEventListener?.resetPlaybackReporting()
        aloysiusInteractionReporter = null
        aloysiusPlaybackReporter = null
        videoPresentation = null
        playbackReportingEventListener = null
        currentContentConfig = null
    }

    internal fun setCurrentContentConfig(contentConfig: ContentConfig?) {
        currentContentConfig = contentConfig
    }

    /**
     * The older signature has no input or uiClick; a queued copy stores them as null and is later
     * replayed through the newer reportEvent overload.
     */
    @Deprecated(message = "Use the new API that accepts input, navigation, and uiClick")
    override fun reportInteraction(
        type: Interaction.Type,
        cause: Interaction.Cause,
        source: Interaction.Source,
        navigation: Interaction.NavigationType?,
        timeOffset: Long?
    ) {
        synchronized(mutex) {
            SDKPlayerLogger.log("ReportingFeature#reportInteraction type:${type} cause:${cause} navigation:${navigation} source:${source} timeOffset: ${timeOffset}")
            // When the reporter is present the event goes out at once; otherwise the elvis branch
            // queues it.
            aloysiusInteractionReporter?.run {
                reportEvent(
                    type.aloysiusInteractionType,
                    source.aloysiusInteractionSource,
                    navigation?.aloysiusInteractionNavigation,
                    cause.aloysiusInteractionCause,
                    timeOffset
                )
            } ?: run {
                // Records the queue time so the flush can subtract how long the event waited.
                queuedInteractionEvents.add(
                    QueuedInteractionEvent(
                        type = type.aloysiusInteractionType,
                        source = source.aloysiusInteractionSource,
                        navigation = navigation?.aloysiusInteractionNavigation,
                        cause = cause.aloysiusInteractionCause,
                        input = null,
                        uiClick = null,
                        timeOffset = timeOffset,
                        timestampWhenQueued = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    /**
     * Same flow as the older overload, with input, cause, navigation and uiClick passed straight
     * through when they are present.
     */
    override fun reportInteraction(
        source: Interaction.Source,
        type: Interaction.Type,
        input: Interaction.Input?,
        cause: Interaction.Cause?,
        navigation: Navigation?,
        uiClick: UiClick?,
        timeOffset: Long?
    ) {
        synchronized(mutex) {
            SDKPlayerLogger.log("ReportingFeature#reportInteraction source:${source} type:${type} input:${input} cause:${cause} navigation:${navigation} uiClick:${uiClick} timeOffset:${timeOffset}")
            aloysiusInteractionReporter?.run {
                reportEvent(
                    source.aloysiusInteractionSource,
                    type.aloysiusInteractionType,
                    input?.aloysiusInteractionInput,
                    cause?.aloysiusInteractionCause,
                    navigation?.aloysiusInteractionNavigation,
                    uiClick?.aloysiusInteractionUiClick,
                    timeOffset,
                )
            } ?: run {
                queuedInteractionEvents.add(
                    QueuedInteractionEvent(
                        source = source.aloysiusInteractionSource,
                        type = type.aloysiusInteractionType,
                        input = input?.aloysiusInteractionInput,
                        cause = cause?.aloysiusInteractionCause,
                        navigation = navigation?.aloysiusInteractionNavigation,
                        uiClick = uiClick?.aloysiusInteractionUiClick,
                        timeOffset = timeOffset,
                        timestampWhenQueued = System.currentTimeMillis()
                    )
                )
            }
        }
    }

    /**
     * Interface events are never queued: with no interface reporter the call only logs.
     */
    override fun reportInterface(
        state: InterfaceBody.State,
        source: InterfaceBody.Source,
        component: InterfaceComponentData,
        cause: InterfaceBody.Cause?
    ) {
        synchronized(mutex) {
            SDKPlayerLogger.log("ReportingFeature#reportInterface state:${state} source:${source} component:${component} cause:${cause}")
            aloysiusInterfaceReporter?.run {
                reportEvent(
                    state.aloysiusInterfaceState,
                    source.aloysiusInterfaceSource,
                    cause?.aloysiusInterfaceCause,
                    component.aloysiusInterfaceComponent
                )
            }
        }
    }

    /**
     * Each call sends one event whose map holds just this key and value.
     */
    override fun reportCustomMetadata(key: String, value: String) {
        synchronized(mutex) {
            SDKPlayerLogger.log("ReportingFeature#reportCustomMetadata key:${key} value:${value}")
            aloysiusCustomMetadataReporter?.run {
                reportMetadata(
                    AloysiusCustomMetadataEvent(
                        ImmutableMap.of(key, value)
                    )
                )
            }
        }
    }

    /**
     * Capabilities are converted one by one to the reporter's types, keeping their order; with no
     * capability reporter the call only logs.
     */
    override fun reportCapabilityEvent(
        titleId: String,
        consumptionId: String?,
        capabilities: List<PlayerCapability>,
    ) {
        synchronized(mutex) {
            SDKPlayerLogger.log("Reporting event for consumption: $consumptionId")
            aloysiusPlayerCapabilityReporter?.run {
                reportPlayerCapabilityEvent(
                    titleId,
                    consumptionId,
                    capabilities.map { it.aloysiusCapabilityType }
                )
            }
        }
    }

    /**
     * Discards queued interactions only; reporters, listener and content config are left as they
     * are.
     */
    override fun reset() {
        synchronized(mutex) {
            queuedInteractionEvents.clear()
        }
    }

    override fun reportPlaybackEvent(action: PlaybackAction) {
        synchronized(mutex) {
            currentContentConfig?.let { contentConfig ->
                when (action) {
                    PlaybackAction.Open -> {
                        playbackReportingEventListener?.let {
                            // OPEN needs a listener whose open flag is unset and an interaction
                            // reporter; if the reporter is missing the flag stays unset, so a
                            // later Open can still report.
                            if (!it.isPlaybackOpenReported()) {
                                aloysiusInteractionReporter?.let { reporter ->
                                    playbackReportingEventListener?.onPlaybackOpenReported()

                                    reporter.reportOpen(null)
                                    PlayerDLog.logf("ReportingFeature: Reporting playback OPEN")
                                }
                            }
                        }
                    }

                    PlaybackAction.Exit -> {
                        playbackReportingEventListener?.let {
                            // EXIT needs all of: exit not yet reported, open already reported,
                            // watch session id not reused, and a playback reporter. If any check
                            // fails, nothing is reported.
                            if (!it.isPlaybackExitReported()) {
                                if (playbackReportingEventListener?.isPlaybackOpenReported() == true) {
                                    if (playbackReportingEventListener?.shouldReuseWatchSessionId() == false) {
                                        aloysiusPlaybackReporter?.let { reporter ->
                                            reporter.handlePlaybackStopEvent(null)
                                            reporter.reportPlaybackExit(null)
                                            playbackReportingEventListener?.onPlaybackExitReported()
                                            playbackReportingEventListener?.resetPlaybackReporting()
                                            PlayerDLog.logf("ReportingFeature: Reporting playback EXIT")
                                        }
                                    }
                                }
                            }
                        }
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }
    }

    /**
     * Replaces any existing reporter and immediately replays whatever was queued before it
     * arrived.
     */
    fun setInteractionReporter(aloysiusInteractionReporter: AloysiusInteractionReporter) {
        this.aloysiusInteractionReporter = aloysiusInteractionReporter
        flushQueuedInteractionEvents()
    }

    /**
     * The reporter is checked before taking the lock, so with no reporter the queue is left
     * untouched.
     */
    private fun flushQueuedInteractionEvents() {
        aloysiusInteractionReporter?.let {
            synchronized(mutex) {
                queuedInteractionEvents.forEach { event ->
                    val timeSinceQueued = System.currentTimeMillis() - event.timestampWhenQueued
                    it.reportEvent(
                        event.source,
                        event.type,
                        event.input,
                        event.cause,
                        event.navigation,
                        event.uiClick,
                        (event.timeOffset ?: 0L) - timeSinceQueued
                    )
                }
                // Cleared only after every queued event has been passed to the reporter, so each
                // is sent once.
                queuedInteractionEvents.clear()
            }
        }
    }

    /**
     * Passing null turns off playback open and exit reporting until a listener is set again.
     */
    internal fun setPlaybackEventReportingListener(listener: PlaybackReportingEventListener?) {
        playbackReportingEventListener = listener
    }

    companion object {
        private const val logPrefix = "ReportingFeature"
    }
}
