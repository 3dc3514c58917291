/*
 * Builds Multiview and multiplayer telemetry as immutable MediaEvent objects and passes each one,
 * with a per-title MediaEventContext, to the injected MediaEventQueue. The enter, exit and update
 * calls all share one multiplayer id from a singleton manager, and they queue a
 * MultiplayerMediaEvent only when more than one stream is active. Interaction and interface
 * reporters assemble navigation, UI-click or interface events through nested builders, whose
 * lateinit fields must all be set before build(). Interface events and exit-modal navigation
 * events are sent once for each currently playing title, each with its own context. The Multiview
 * mode from MultiViewServerConfig sets the default isMultiview context flag and forces audio focus
 * to true for server-side Multiview.
 */
package com.amazon.avod.media.events

import com.amazon.avod.media.events.model.MediaEvent
import com.amazon.avod.qos.reporter.InPlaybackCarouselType
import com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus
import com.amazon.avod.qos.reporter.InterfaceSource
import com.amazon.avod.qos.reporter.InterfaceState
import com.amazon.avod.qos.reporter.InterfaceType
import com.amazon.video.sdk.player.multiview.MultiViewServerConfig
import com.amazon.video.sdk.player.multiview.MultiviewType
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Class to report events related to the Aloysius Multiplayer experience. Also includes reporting for Multiview.
 */
class AloysiusMultiplayerReporter (private val mediaEventQueue: MediaEventQueue): MediaEventReporter {

    /**
     * Taken from a singleton holder, so every reporter instance reads and changes the same
     * multiplayer id state.
     */
    private val multiplayerIdManager: AloysiusMultiplayerIdManager = AloysiusMultiplayerIdManager.SingletonHolder.instance

    /**
     * Passes events straight to the queue with no filtering; every report method in this class
     * ends here.
     */
    override fun addMediaEvent(mediaEvent: MediaEvent, mediaEventContext: MediaEventContext?) {
        mediaEventQueue.add(mediaEvent, mediaEventContext)
    }

    /**
     * Both lifecycle hooks are no-ops because this reporter owns no resources beyond the queue it
     * was given.
     */
    override fun initialize() {}
    override fun terminate() {}

    /**
     * Enum representing the action to be reported for a multiplayer event
     */
    enum class AloysiusMultiplayerAction {
        Open,
        Exit,
        Update
    }

    /**
     * Enum representing the types of multiplayer experiences
     */
    enum class AloysiusMultiplayerExperienceType {
        Multiview,
        WhipAround,
        PictureInPicture,
        AutoplayCarousel,
        Glance
    }

    enum class AloysiusMultiplayerViewportPosition {
        Primary,
        Secondary
    }

    /**
     * The manager is told about the entry before the Open event is built, and that event then
     * reads the shared id. If activeStreamCount is 1 or less, the manager is still updated but no
     * event is queued.
     */
    fun onPlayerEnterMultiplayerExperience(experienceType: AloysiusMultiplayerExperienceType,
                                           viewportPosition: AloysiusMultiplayerViewportPosition?,
                                           audioFocus: Boolean,
                                           activeStreamCount: Int,
                                           titleId: String) {
        multiplayerIdManager.onPlayerEnterMultiplayerExperience()
        reportMultiplayerEvent(experienceType, viewportPosition, audioFocus, activeStreamCount, AloysiusMultiplayerAction.Open, titleId)
    }

    fun onPlayerExitMultiplayerExperience(experienceType: AloysiusMultiplayerExperienceType,
                                          viewportPosition: AloysiusMultiplayerViewportPosition?,
                                          audioFocus: Boolean,
                                          activeStreamCount: Int,
                                          titleId: String) {
        // The manager is notified first, and the Exit event is then built with whatever id the
        // manager still holds.
        multiplayerIdManager.onPlayerExitMultiplayerExperience()
        reportMultiplayerEvent(experienceType, viewportPosition, audioFocus, activeStreamCount, AloysiusMultiplayerAction.Exit, titleId)
        // The id is cleared only after the Exit event has read it, so the last stream's Exit still
        // carries the session id.
        multiplayerIdManager.clearMultiplayerIdIfEmpty()
    }

    /**
     * Does not notify the manager; the only id work here is generateMultiplayerIdIfAbsent inside
     * reportMultiplayerEvent.
     */
    fun onPlayerMultiplayerStateChange(experienceType: AloysiusMultiplayerExperienceType,
                                          viewportPosition: AloysiusMultiplayerViewportPosition?,
                                          audioFocus: Boolean,
                                          activeStreamCount: Int,
                                          titleId: String) {
        reportMultiplayerEvent(experienceType, viewportPosition, audioFocus, activeStreamCount, AloysiusMultiplayerAction.Update, titleId)
    }

    /**
     * Uses the fixed input AddStream and the fixed source InPlaybackCarousel.
     */
    fun reportMultiviewAddStreamInteraction(titleId: String) {
        val multiviewInputType: MultiviewNavigationInput = MultiviewNavigationInput.AddStream
        val multiviewSource = Source.InPlaybackCarousel
        reportMultiviewInteractionEvent(multiviewInputType, titleId, multiviewSource)
    }

    /**
     * The caller chooses both source and input; within this class, this is the only way to report
     * RemoveStream.
     */
    fun reportMultiviewActionStreamInteraction(titleId: String, source: Source, input: MultiviewNavigationInput) {
        reportMultiviewInteractionEvent(input, titleId, source)
    }

    /**
     * Uses the fixed input EnterExperience and the fixed source InPlaybackCarousel.
     */
    fun reportMultiviewEnterExperienceInteraction(titleId: String) {
        val multiviewInputType: MultiviewNavigationInput = MultiviewNavigationInput.EnterExperience
        val multiviewSource = Source.InPlaybackCarousel
        reportMultiviewInteractionEvent(multiviewInputType, titleId, multiviewSource)
    }

    /**
     * The input is fixed to ExitExperience, but the caller supplies the source, because exits can
     * come from the player UI or from the carousel.
     */
    fun reportMultiviewExitExperienceInteraction(titleId: String, source: Source) {
        val multiviewInputType: MultiviewNavigationInput = MultiviewNavigationInput.ExitExperience
        reportMultiviewInteractionEvent(multiviewInputType, titleId, source)
    }

    /**
     * Uses the fixed input FullScreenExperience and the fixed source PlayerUI.
     */
    fun reportMultiviewEnterFullScreenExperienceInteraction(titleId: String) {
        val multiviewInputType: MultiviewNavigationInput = MultiviewNavigationInput.FullScreenExperience
        val multiviewSource = Source.PlayerUI
        reportMultiviewInteractionEvent(multiviewInputType, titleId, multiviewSource)
    }

    fun reportMultiviewViewportChangeInteraction(titleId: String, viewportPosition: AloysiusMultiplayerViewportPosition) {
        // Primary maps to SwitchToPrimaryMode; every other position, which here means Secondary,
        // maps to SwitchToSecondaryMode.
        val multiviewInputType = if (viewportPosition == AloysiusMultiplayerViewportPosition.Primary) {
            MultiviewNavigationInput.SwitchToPrimaryMode
        } else {
            MultiviewNavigationInput.SwitchToSecondaryMode
        }
        reportMultiviewInteractionEvent(multiviewInputType, titleId, Source.PlayerUI)
    }

    /**
     * The default isMultiview is evaluated on each call and is true only when the configured type
     * is CLIENT_SIDE, so server-side Multiview gets false. The third argument to
     * createMediaEventContext is always false here.
     */
    private fun getMediaEventContext(
        titleId: String,
        isMultiview: Boolean = MultiviewType.CLIENT_SIDE == MultiViewServerConfig.multiviewType): MediaEventContext {
        return MediaEventContext.createMediaEventContext(titleId, isMultiview, false)
    }

    private fun reportMultiplayerEvent(
        multiplayerExperienceType: AloysiusMultiplayerExperienceType,
        multiplayerViewportPosition: AloysiusMultiplayerViewportPosition?,
        isAudioFocused: Boolean,
        activeStreamCount: Int,
        action: AloysiusMultiplayerAction,
        titleId: String
    ) {
        // Makes sure an id exists before the builder reads it, so an Update or Exit event arriving
        // without a prior Open still gets an id.
        multiplayerIdManager.generateMultiplayerIdIfAbsent()
        // For server-side Multiview, audio focus is reported as true whatever the caller passed;
        // otherwise isAudioFocused is used as given.
        val mediaEvent = MultiplayerMediaEvent.Builder()
            .multiplayerExperienceType(multiplayerExperienceType)
            .multiplayerViewportPosition(multiplayerViewportPosition)
            .audioFocus(if (MultiviewType.SERVER_SIDE == MultiViewServerConfig.multiviewType)
                true else isAudioFocused)
            .multiplayerId(multiplayerIdManager.getMultiplayerId())
            .activeStreamCount(activeStreamCount)
            .action(action)
            .build()
        // The event is always built but queued only for multi-stream states. For example, a count
        // of 2 is reported, while a count of 1 is dropped, including an Exit that leaves a single
        // stream.
        if (activeStreamCount > 1) {
            addMediaEvent(mediaEvent, getMediaEventContext(titleId))
        }
    }

    private fun reportMultiviewInteractionEvent(
        multiviewInputType: MultiviewNavigationInput,
        titleId: String,
        multiviewSource: Source,
    ) {
        // Every navigation event is marked Navigation, Customer and RemotePress, whatever the
        // caller's input device was; only source, input and title vary.
        val context = MultiviewNavigationInteractionMediaEvent.Context.ContextBuilder()
            .type(Type.Navigation)
            .source(multiviewSource)
            .cause(Cause.Customer)
            .input(Input.RemotePress)
            .navigation(multiviewInputType, titleId)
            .build()

        val mediaEvent = MultiviewNavigationInteractionMediaEvent.Builder().context(context).build()
        // Uses the config-derived default for isMultiview.
        addMediaEvent(mediaEvent, getMediaEventContext(titleId))
    }

    fun reportMultiviewCarouselInterfaceEvent(isPeek: Boolean, isShowing: Boolean, titlesDisplayed: List<String>, currentlyPlayingTitles: List<String>, isMultiview: Boolean) {

        // A peek maps to Peek and anything else maps to Full.
        val visualStatus = isPeek.let { if (it) InPlaybackCarouselVisualStatus.Peek else  InPlaybackCarouselVisualStatus.Full }

        val interfaceState: InterfaceState = if (isShowing) {
            InterfaceState.Show
        } else {
            InterfaceState.Hide
        }

        // One event object is built and the same instance is queued for every playing title.
        val mediaEvent = MultiviewInterfaceMediaEvent.Builder()
            .state(interfaceState)
            .source(InterfaceSource.Player)
            .cause(Cause.Customer)
            .multiviewInPlaybackCarouselComponent(visualStatus, "Multiview", titlesDisplayed)
            .build()

        // map is used only for its side effects and its result is discarded; an empty list reports
        // nothing. Unlike other reporters, this one uses the caller's isMultiview instead of the
        // config default.
        currentlyPlayingTitles.map {
            val context = getMediaEventContext(it, isMultiview)
            addMediaEvent(mediaEvent, context)
        }
    }

    /**
     * Records a press on the Multiview setup card in the carousel, with the title id as the
     * element selection.
     */
    fun reportMultiviewCarouselInteractionEvent(titleId: String) {
        val context = MultiviewUIClickInteractionMediaEvent.Context.ContextBuilder()
            .type(Type.UIClick)
            .source(Source.InPlaybackCarousel)
            .cause(Cause.Customer)
            .input(Input.RemotePress)
            .uiClick(MultiviewUIElement.MULTIVIEW_SETUP_CARD.value, titleId)
            .build()

        val mediaEvent = MultiviewUIClickInteractionMediaEvent.Builder().context(context).build()
        addMediaEvent(mediaEvent, getMediaEventContext(titleId))
    }

    /**
     * Shows or hides the maximum-streams notification, tagged MvMaximumReached, and sends one copy
     * per playing title using the default isMultiview.
     */
    fun reportMultiviewMaximumReachedInterfaceEvent(isShowing: Boolean, currentlyPlayingTitles: List<String>) {

        val interfaceState: InterfaceState = if (isShowing) {
            InterfaceState.Show
        } else {
            InterfaceState.Hide
        }

        val mediaEvent = MultiviewInterfaceMediaEvent.Builder()
            .state(interfaceState)
            .source(InterfaceSource.Player)
            .cause(Cause.Customer)
            .multiviewMaximumReachedComponent()
            .build()

        currentlyPlayingTitles.map {
            val context = getMediaEventContext(it)
            addMediaEvent(mediaEvent, context)
        }
    }

    /**
     * Same as the maximum-reached report, but with the exit-warning notification tagged
     * MvExitWarning.
     */
    fun reportMultiviewExitModalInterfaceEvent(isShowing: Boolean, currentlyPlayingTitles: List<String>) {

        val interfaceState: InterfaceState = if (isShowing) {
            InterfaceState.Show
        } else {
            InterfaceState.Hide
        }

        val mediaEvent = MultiviewInterfaceMediaEvent.Builder()
            .state(interfaceState)
            .source(InterfaceSource.Player)
            .cause(Cause.Customer)
            .multiviewExitModalComponent()
            .build()

        currentlyPlayingTitles.map {
            val context = getMediaEventContext(it)
            addMediaEvent(mediaEvent, context)
        }
    }

    /**
     * Builds a separate ExitExperience navigation event for each playing title, with source
     * PlayerUI. An empty list reports nothing.
     */
    fun reportMultiviewExitModalInteractionEvent(currentlyPlayingTitles: List<String>) {
        currentlyPlayingTitles.map {
            reportMultiviewInteractionEvent(MultiviewNavigationInput.ExitExperience, it, Source.PlayerUI)
        }
    }

    /**
     * An audio switch is recorded as a UI click on the Audio element with input Hover, unlike the
     * RemotePress used by the other interactions.
     */
    fun reportMultiviewAudioSwitchEvent(titleId: String) {
        val context = MultiviewUIClickInteractionMediaEvent.Context.ContextBuilder()
            .type(Type.UIClick)
            .source(Source.PlayerUI)
            .cause(Cause.Customer)
            .input(Input.Hover)
            .uiClick(MultiviewUIElement.AUDIO.value, titleId)
            .build()

        val mediaEvent = MultiviewUIClickInteractionMediaEvent.Builder().context(context).build()
        addMediaEvent(mediaEvent, getMediaEventContext(titleId))
    }
    /**
     * Event written when the customer session changes from a multiplayer context to and from multiplayer
     */
    class MultiplayerMediaEvent private constructor(builder: Builder) : MediaEvent {
        /**
         * These fields are filled once in init from the builder and never change afterwards.
         */
        val multiplayerId: String
        val action: AloysiusMultiplayerAction
        val experienceType: AloysiusMultiplayerExperienceType
        val viewportPosition: AloysiusMultiplayerViewportPosition?
        val audioFocus: Boolean
        val activeStreamCount: Int
        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Multiplayer

        /**
         * multiplayerId, experienceType and action are lateinit, so build() throws if any of them
         * was not set. viewportPosition defaults to null, audioFocus to false and
         * activeStreamCount to 0.
         */
        class Builder {
            lateinit var multiplayerId: String
            lateinit var experienceType: AloysiusMultiplayerExperienceType
            var viewportPosition: AloysiusMultiplayerViewportPosition? = null
            var audioFocus: Boolean = false
            var activeStreamCount: Int = 0
            lateinit var action: AloysiusMultiplayerAction

            fun multiplayerId(multiplayerId: String): Builder {
                this.multiplayerId = multiplayerId
                return this
            }

            fun multiplayerExperienceType(experienceType: AloysiusMultiplayerExperienceType): Builder {
                this.experienceType = experienceType
                return this
            }

            fun multiplayerViewportPosition(viewportPosition: AloysiusMultiplayerViewportPosition?): Builder {
                this.viewportPosition = viewportPosition
                return this
            }

            fun audioFocus(audioFocus: Boolean): Builder {
                this.audioFocus = audioFocus
                return this
            }

            fun activeStreamCount(activeStreamCount: Int): Builder {
                this.activeStreamCount = activeStreamCount
                return this
            }

            fun action(action: AloysiusMultiplayerAction): Builder {
                this.action = action
                return this
            }

            /**
             * Returns the event as a MediaEvent, so callers cannot reach the concrete fields
             * without a cast.
             */
            fun build(): MediaEvent {
                return MultiplayerMediaEvent(this)
            }
        }

        /**
         * Copying a lateinit builder field that was never set throws
         * UninitializedPropertyAccessException here, so no partly filled event can exist.
         */
        init {
            multiplayerId = builder.multiplayerId
            experienceType = builder.experienceType
            action = builder.action
            viewportPosition = builder.viewportPosition
            audioFocus = builder.audioFocus
            activeStreamCount = builder.activeStreamCount
        }
    }

    /**
     *
     * Enums and classes for Multiview navigation interaction events
     *
     * **/
    enum class MultiviewUIElement(val value: String) {
        /**
         * The string value, not the enum name, is stored in UIClick.uiElement; for example,
         * MULTIVIEW_SETUP_CARD is written as mvsetupcard.
         */
        MULTIVIEW_SETUP_CARD("mvsetupcard"),
        AUDIO("Audio")
    }

    enum class MultiviewNavigationInput {
        AddStream,
        RemoveStream,
        EnterExperience,
        ExitExperience,
        SwitchToPrimaryMode,
        SwitchToSecondaryMode,
        FullScreenExperience
    }

    enum class Type {
        Navigation,
        UIClick
    }

    enum class Source {
        PlayerUI,
        InPlaybackCarousel
    }

    enum class Input {
        TouchScreenClick,
        RemotePress,
        Hover
    }

    enum class Cause {
        Customer,
        Client
    }

    enum class NavigationType {
        Multiview
    }

    /**
     * The discriminator is serialized by Jackson under the name _type. contentId is nullable and
     * defaults to null.
     */
    data class Navigation(
        @JsonProperty("_type")
        val _type: NavigationType,
        val input: MultiviewNavigationInput,
        val contentId: String? = null
    )

    /**
     * uiElement holds a MultiviewUIElement value; elementSelection holds the title id when there
     * is one.
     */
    data class UIClick(
        val uiElement: String,
        val elementSelection: String?
    )

    /**
     * Wraps one navigation Context and reports itself as an Interaction event.
     */
    class MultiviewNavigationInteractionMediaEvent private constructor(builder: Builder) : MediaEvent {
        val context: Context

        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Interaction

        class Builder {
            /**
             * If build() is called before context(), the init block throws.
             */
            internal lateinit var context: Context

            fun context(context: Context): Builder {
                this.context = context
                return this
            }

            fun build(): MediaEvent {
                return MultiviewNavigationInteractionMediaEvent(this)
            }
        }

        init {
            context = builder.context
        }

        /**
         * The private constructor means a Context can only be made through ContextBuilder, which
         * must set all five fields.
         */
        class Context private constructor(contextBuilder: ContextBuilder) {

            val type: Type
            val source: Source
            val input: Input
            val cause: Cause
            val navigation: Navigation

            class ContextBuilder {

                lateinit var type: Type
                lateinit var source: Source
                lateinit var input: Input
                lateinit var cause: Cause
                lateinit var navigation: Navigation

                fun type(type: Type): ContextBuilder {
                    this.type = type
                    return this
                }

               fun source(source: Source): ContextBuilder {
                   this.source = source
                   return this
               }

                fun input(input: Input): ContextBuilder {
                    this.input = input
                    return this
                }

                fun cause(cause: Cause): ContextBuilder {
                    this.cause = cause
                    return this
                }

                /**
                 * Always tags the navigation as Multiview; only the input and the content id come
                 * from the caller.
                 */
                fun navigation(input: MultiviewNavigationInput, contentId: String?): ContextBuilder {
                    this.navigation = Navigation(
                        NavigationType.Multiview,
                        input,
                        contentId
                    )
                    return this
                }

                fun build(): Context {
                    return Context(this)
                }
            }

            init {
                type = contextBuilder.type
                source = contextBuilder.source
                input = contextBuilder.input
                cause = contextBuilder.cause
                navigation = contextBuilder.navigation
            }
        }
    }


    /**
     * Has the same shape as the navigation event, but its Context carries a UIClick instead of a
     * Navigation.
     */
    class MultiviewUIClickInteractionMediaEvent private constructor(builder: Builder) : MediaEvent {
        val context: Context

        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Interaction

        class Builder {
            internal lateinit var context: Context

            fun context(context: Context): Builder {
                this.context = context
                return this
            }

            fun build(): MediaEvent {
                return MultiviewUIClickInteractionMediaEvent(this)
            }
        }

        init {
            context = builder.context
        }

        class Context private constructor(contextBuilder: ContextBuilder) {

            val type: Type
            val source: Source
            val input: Input
            val cause: Cause
            val uiClick: UIClick

            class ContextBuilder {

                lateinit var type: Type
                lateinit var source: Source
                lateinit var input: Input
                lateinit var cause: Cause
                lateinit var uiClick: UIClick

                fun type(type: Type): ContextBuilder {
                    this.type = type
                    return this
                }

                fun source(source: Source): ContextBuilder {
                    this.source = source
                    return this
                }

                fun input(input: Input): ContextBuilder {
                    this.input = input
                    return this
                }

                fun cause(cause: Cause): ContextBuilder {
                    this.cause = cause
                    return this
                }

                /**
                 * elementSelection defaults to null when the caller gives no selection.
                 */
                fun uiClick(uiElement: String, elementSelection: String? = null): ContextBuilder {
                    this.uiClick = UIClick(
                        uiElement,
                        elementSelection
                    )
                    return this
                }

                fun build(): Context {
                    return Context(this)
                }
            }

            init {
                type = contextBuilder.type
                source = contextBuilder.source
                input = contextBuilder.input
                cause = contextBuilder.cause
                uiClick = contextBuilder.uiClick
            }
        }
    }



    /**
     * An Interface event whose component comes from one of three builder methods. If more than one
     * of them is called, the last call sets the component.
     */
    class MultiviewInterfaceMediaEvent private constructor(builder: Builder) : MediaEvent {

        val state: InterfaceState
        val source: InterfaceSource
        val cause: Cause
        val component: Component

        override fun getMediaEventType(): MediaEvent.MediaEventType = MediaEvent.MediaEventType.Interface

        class Builder {

            companion object {
                /**
                 * These tags become the description of a notification component and tell the two
                 * notification types apart.
                 */
                const val MAX_REACHED_TAG = "MvMaximumReached"
                const val EXIT_WARNING_TAG = "MvExitWarning"
            }

            lateinit var state: InterfaceState
            lateinit var source: InterfaceSource
            lateinit var cause: Cause
            lateinit var component: Component

            fun state(state: InterfaceState): MultiviewInterfaceMediaEvent.Builder {
                this.state = state
                return this
            }

            fun source(source: InterfaceSource): MultiviewInterfaceMediaEvent.Builder {
                this.source = source
                return this
            }

            fun cause(cause: Cause): MultiviewInterfaceMediaEvent.Builder {
                this.cause = cause
                return this
            }

            /**
             * Marks the interface event as a Notification component with the maximum-reached tag.
             */
            fun multiviewMaximumReachedComponent(): MultiviewInterfaceMediaEvent.Builder {
                this.component = MultiviewNotificationComponent(MAX_REACHED_TAG)
                return this
            }

            /**
             * Marks the interface event as a Notification component with the exit-warning tag.
             */
            fun multiviewExitModalComponent(): MultiviewInterfaceMediaEvent.Builder {
                this.component = MultiviewNotificationComponent(EXIT_WARNING_TAG)
                return this
            }

            /**
             * Builds an InPlaybackCarousel component; timeRemaining and refMarker stay null
             * because they are not passed.
             */
            fun multiviewInPlaybackCarouselComponent(
                visualStatus: InPlaybackCarouselVisualStatus,
                carouselName: String,
                titlesDisplayed: List<String>
            ): MultiviewInterfaceMediaEvent.Builder {
                this.component = MultiviewInPlaybackCarouselComponent(
                    visualStatus,
                    carouselName,
                    titlesDisplayed
                )
                return this
            }

            fun build(): MediaEvent {
                return MultiviewInterfaceMediaEvent(this)
            }

        }

        init {
            state = builder.state
            source = builder.source
            cause = builder.cause
            component = builder.component
        }

        /**
         * Each subclass passes its InterfaceType to this base, and the annotated getter exposes it
         * under the JSON name _type.
         */
        open class Component(
            private val _type: InterfaceType
        ) {
            @get:JsonProperty("_type")
            val type: InterfaceType
                get() = _type
        }

        /**
         * The internal constructor limits creation to this module; within this class, only the
         * builder creates it.
         */
        class MultiviewInPlaybackCarouselComponent internal constructor(

           val visualStatus: InPlaybackCarouselVisualStatus?,
           val carouselName: String,
           val titlesDisplayed: List<String>,
           val timeRemaining: Int? = null,
           val refMarker: String? = null
        ) : MultiviewInterfaceMediaEvent.Component(InterfaceType.InPlaybackCarousel) {

            /**
             * A computed property that always returns Multiview, whatever values the constructor
             * received.
             */
            val carouselType: InPlaybackCarouselType
                get() = InPlaybackCarouselType.Multiview
        }

       /**
        * Its description holds one of the builder's tags, either MvMaximumReached or
        * MvExitWarning.
        */
       class MultiviewNotificationComponent internal constructor(
               val description: String
       ) : MultiviewInterfaceMediaEvent.Component(InterfaceType.Notification) {
       }

    }
}
