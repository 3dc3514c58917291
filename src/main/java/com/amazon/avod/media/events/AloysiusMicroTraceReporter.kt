/*
 * Turns micro-trace start and stop notifications into MicroTraceEvent objects and adds them to the
 * injected MediaEventQueue, each tagged with a MediaEventContext. Notifications arrive either
 * through direct calls to onMicroTraceEventStart and onMicroTraceEventStop, or as
 * MicroTraceDispatchEvent objects delivered to the @Subscribe handler, which routes on the step
 * state. The one piece of shared state is the current context, which setMediaEventContext
 * replaces. Each event is queued with whatever context is current at that moment, so the context
 * must be set before the events that should carry it. initialize and terminate do nothing.
 */
package com.amazon.avod.media.events

import com.amazon.avod.media.events.model.MediaEvent
import com.google.common.base.Preconditions
import com.google.common.eventbus.Subscribe

class AloysiusMicroTraceReporter(val mediaEventQueue: MediaEventQueue) : MediaEventReporter {
    /**
     * Starts as a MediaEventContext with both ids null and stays that way until one of the setters
     * runs.
     */
    private var mMediaEventContext: MediaEventContext

    init {
        mMediaEventContext = MediaEventContext()
    }

    /**
     * Builds the context through the companion factory, so a null titleId still keeps
     * playerInstanceId but leaves watchSessionId null.
     */
    fun setMediaEventContext(titleId: String?, playerInstanceId: String?, isMultiview: Boolean, isTrailer: Boolean) {
        mMediaEventContext = MediaEventContext.createMediaEventContext(titleId, playerInstanceId, isMultiview, isTrailer)
    }

    override fun setMediaEventContext(eventContext: MediaEventContext) {
        // For a null argument passed from Java, Guava's checkNotNull throws NullPointerException,
        // and the previous context is kept.
        mMediaEventContext = Preconditions.checkNotNull(eventContext)
    }

    override fun getMediaEventContext(): MediaEventContext {
        return mMediaEventContext
    }

    fun onMicroTraceEventStart(type: AloysiusMicroTraceType,
                               stepName: AloysiusMicroTraceStepStateName,
                               parent: AloysiusMicroTraceStepStateName?,
                               result: AloysiusMicroTraceStepResult?,
                               metadataEvent: Map<String?, String?>?) {
        // Start events carry whatever result they are given; the dispatch handler always passes
        // null.
        val microTraceEvent = MicroTraceEvent.Builder(
                type, stepName, AloysiusMicroTraceStepState.Start, parent, result, metadataEvent).build()
        addMediaEvent(microTraceEvent, getMediaEventContext())
    }

    fun onMicroTraceEventStop(type: AloysiusMicroTraceType,
                              stepName: AloysiusMicroTraceStepStateName,
                              parent: AloysiusMicroTraceStepStateName?,
                              result: AloysiusMicroTraceStepResult,
                              metadataEvent: Map<String?, String?>?) {
        val microTraceEvent = MicroTraceEvent.Builder(
                type, stepName, AloysiusMicroTraceStepState.Stop, parent, result, metadataEvent).build()
        addMediaEvent(microTraceEvent, getMediaEventContext())
    }

    /**
     * Passes the event and its context to the queue, which may be null, exactly as given.
     */
    override fun addMediaEvent(mediaEvent: MediaEvent, mediaEventContext: MediaEventContext?) {
        mediaEventQueue.add(mediaEvent, mediaEventContext)
    }

    /**
     * Runs only while this object is registered with a Guava EventBus; a state other than Start or
     * Stop queues nothing.
     */
    @Subscribe
    fun handleMicroTraceDispatchEvent(event: MicroTraceDispatchEvent) {
        if (event.state == AloysiusMicroTraceStepState.Start) {
            onMicroTraceEventStart(event.type, event.stepName, event.parent, null, event.metadata)
        } else if (event.state == AloysiusMicroTraceStepState.Stop) {
            // A Stop dispatch must carry a result, because a null result makes !! throw
            // NullPointerException before anything is queued.
            onMicroTraceEventStop(event.type, event.stepName, event.parent, event.result!!, event.metadata)
        }
    }

    override fun initialize() {
        // No-op
    }

    override fun terminate() {
        // No-op
    }

    /**
     * The type of microTrace step we're tracking
     */
    enum class AloysiusMicroTraceType {
        PlaybackStartup
    }

    /**
     * The sub-steps for each microTrace type. This enum is meant to contain all possible values for all the [AloysiusMicroTraceType]'s MicroTrace sub-steps
     */
    enum class AloysiusMicroTraceStepStateName {
        PrePlayback, PlayerInit, ResourceLookup, BufferFill, Licensing, Decode, OS, ParseManifest, AcquireManifest, ConfigureVideoRendererDecryption, ConfigureVideoRendererCodecs, ContentSessionPreperation, PreparePlaybackSession, VmapAdParsing, AdPlanInitialization, FetchPlaybackResources, LoadingSamples, SurfaceCreation, AcquireLicensing, DownloadAudio, DownloadVideo
    }

    /**
     * The start and stop states for each microTrace event
     */
    enum class AloysiusMicroTraceStepState {
        Start, Stop
    }

    /**
     * The result of each microTrace Stop event
     */
    enum class AloysiusMicroTraceStepResult {
        Success, Failure, Partial
    }

    /**
     * Plain carrier posted on the event bus, with the same fields that the handler copies into a
     * MicroTraceEvent.
     */
    class MicroTraceDispatchEvent(val type: AloysiusMicroTraceType,
                                  val stepName: AloysiusMicroTraceStepStateName,
                                  val state: AloysiusMicroTraceStepState,
                                  val parent: AloysiusMicroTraceStepStateName?,
                                  val result: AloysiusMicroTraceStepResult?,
                                  val metadata: Map<String?, String?>?)

    /**
     * The constructor is private, so Builder.build is the only way to create one, and its fields
     * cannot change after construction.
     */
    class MicroTraceEvent private constructor(builder: Builder) : MediaEvent {
        val type: AloysiusMicroTraceType
        val stepName: AloysiusMicroTraceStepStateName
        val parent: AloysiusMicroTraceStepStateName?
        val result: AloysiusMicroTraceStepResult?
        val state: AloysiusMicroTraceStepState
        val metadata: Map<String?, String?>?

        override fun getMediaEventType(): MediaEvent.MediaEventType {
            // Every micro-trace event reports the Trace type, whatever its step or state.
            return MediaEvent.MediaEventType.Trace
        }

        class Builder(var type: AloysiusMicroTraceType,
                      var stepName: AloysiusMicroTraceStepStateName,
                      var state: AloysiusMicroTraceStepState,
                      var parent: AloysiusMicroTraceStepStateName?,
                      var result: AloysiusMicroTraceStepResult?,
                      var metadata: Map<String?, String?>?) {
            /**
             * The declared return type is the MediaEvent interface, so callers need a cast to read
             * the micro-trace fields.
             */
            fun build(): MediaEvent {
                return MicroTraceEvent(this)
            }
        }

        /**
         * Copies the builder's values once, so later changes to the builder's var fields do not
         * affect an event that has already been built.
         */
        init {
            type = builder.type
            stepName = builder.stepName
            state = builder.state
            parent = builder.parent
            result = builder.result
            metadata = builder.metadata
        }
    }
}
