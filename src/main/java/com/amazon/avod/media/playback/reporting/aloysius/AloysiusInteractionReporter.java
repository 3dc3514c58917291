/*
 * Turns user interactions with the player (play, pause, stop, seeks, track and fullscreen changes,
 * navigation choices, UI clicks, second-screen commands) into interaction media events and hands
 * them to a MediaEventQueue. Every report method except reportOpen builds an
 * InteractionMediaEvent.Context through ContextBuilder and passes it to the private reportEvent,
 * together with an InteractionEventTrigger of the same type and source. That method decides
 * whether to keep the event, and enqueInteractionEvent then wraps it with this device's id, an
 * optional target device id and an optional time offset. When the config flag read at construction
 * is on, an event is queued only if the InteractionEventStateMachine accepts its trigger, and the
 * check and the enqueue run under a lock on that machine. Events carry whatever MediaEventContext
 * was last set, which is null until setMediaEventContext is called, and reportOpen instead emits a
 * playback Open event that skips the state machine.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.playback.reporting.aloysius.state.InteractionEventStateMachine;
import com.amazon.avod.media.playback.reporting.aloysius.state.InteractionEventTrigger;
import com.amazon.avod.playback.capability.DeviceIdentity;
import com.amazon.avod.qos.reporter.AugmentedContentType;
import com.amazon.avod.qos.reporter.ContinuousPlayInputOption;
import com.amazon.avod.qos.reporter.GoAdFreeInputOption;
import com.amazon.avod.qos.reporter.MultiviewInputOption;
import com.amazon.avod.qos.reporter.SkipCardType;
import com.amazon.avod.util.PlayerDLog;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Serves both as a generic MediaEventReporter (context, raw event adding, lifecycle hooks) and as
 * the interaction reporter interface whose seek and next methods are overridden further down.
 */
public class AloysiusInteractionReporter
    implements MediaEventReporter, AloysiusInteractionReporterInterface {

    /**
     * Set only through setMediaEventContext and attached to each event queued afterwards; events
     * queued before the first call carry null.
     */
    @Nullable
    private MediaEventContext mMediaEventContext;
    @Nonnull
    private final MediaEventQueue mMediaEventQueue;
    @Nonnull
    private final InteractionEventStateMachine mInteractionEventStateMachine;
    /**
     * Optional; when null, reportOpen skips the IntentOfPlay trigger and only queues the event.
     * The package-private two-argument constructor always leaves it null.
     */
    @Nullable
    private final AloysiusPlaybackStateTracker mAloysiusPlaybackStateTracker;
    /**
     * Supplies the device id stamped as source device id on every interaction event.
     */
    @Nonnull
    private final DeviceIdentity mDeviceProperties;

    /**
     * Read from AloysiusConfig once at construction, so a later config change does not affect an
     * existing reporter. When false, every interaction event is queued without consulting the
     * state machine.
     */
    private final boolean mShouldUseInteractionStateLogic;

    /**
     * Pulls config, state machine and device identity from their process-wide getInstance()
     * accessors, so reporters built this way share one InteractionEventStateMachine and therefore
     * one lock.
     */
    public AloysiusInteractionReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                       @Nullable final AloysiusPlaybackStateTracker aloysiusPlaybackStateTracker) {
        this(mediaEventQueue, aloysiusPlaybackStateTracker, AloysiusConfig.getInstance(), InteractionEventStateMachine.getInstance(),
                MediaSystemSharedDependencies.getInstance().getDeviceIdentity());
    }

    /**
     * Variant with no playback state tracker and a caller-supplied DeviceIdentity; config and
     * state machine still come from their getInstance() accessors.
     */
    AloysiusInteractionReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                @Nonnull final DeviceIdentity deviceIdentity) {
        this(mediaEventQueue, null, AloysiusConfig.getInstance(), InteractionEventStateMachine.getInstance(), deviceIdentity);
    }

    /**
     * Constructor that both others delegate to; every dependency except the tracker is
     * null-checked here, so a missing argument fails at construction rather than at the first
     * report.
     */
    AloysiusInteractionReporter(@Nonnull final MediaEventQueue mediaEventQueue,
    		@Nullable final AloysiusPlaybackStateTracker aloysiusPlaybackStateTracker,
    		@Nonnull final AloysiusConfig config,
    		@Nonnull final InteractionEventStateMachine interactionEventStateMachine,
            @Nonnull final DeviceIdentity deviceIdentity) {

        mMediaEventQueue = checkNotNull(mediaEventQueue, "mediaEventQueue");
        mInteractionEventStateMachine = checkNotNull(interactionEventStateMachine,
                "interactionEventStateMachine");
        mAloysiusPlaybackStateTracker = aloysiusPlaybackStateTracker;
        mDeviceProperties = checkNotNull(deviceIdentity, "deviceProperties");
        // Only the flag is kept, not the config object itself.
        mShouldUseInteractionStateLogic = checkNotNull(config,"config").shouldUseInteractionStateLogic();
    }

    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        // Replaces any earlier context; only events added after this call pick up the new one.
        mMediaEventContext = checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Nullable
    @Override
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable final MediaEventContext mediaEventContext) {
        // The event must be non-null but the context may be null and is passed straight to the
        // queue; both enqueInteractionEvent and reportOpen end here.
        mMediaEventQueue.add(checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    /**
     * This enum specifies a list of user initiated interactions with the customer device.
     */
    public enum Type {
        /**
         * Each value also serves as the type inside an InteractionEventTrigger, so the state
         * machine judges the same type that is written into the event context.
         */
        Play,
        Pause,
        Stop,
        SeekForward,
        SeekBackward,
        Next,
        Previous,
        ShowControls,
        FullscreenOn,
        FullscreenOff,
        TimedTextOn,
        TimedTextOff,
        TrackChange,
        Navigation,
        StartFromBeginning,
        Engage,
        UIClick,
        JumpToLive
    }

    /**
     * This enum specifies a list of sources from which an interaction originates.
     */
    public enum Source {
        /**
         * Paired with Type in every InteractionEventTrigger; several report methods below still
         * pass the deprecated Player value.
         */
        DetailPage,
        @Deprecated
        Player, // Deprecated
        PlayerSDK,
        PlayerUI,
        XRay,
        ContinuousPlay,
        LandingPage,
        Remote,
        InPlaybackCarousel,
        LinearEPG,
        HomePageCarousel,
        WatchModal,
        LLCard,
        InPlaybackOverlay,
        DownloadLandingPage,
        Voice,
        AlwaysOn,
        Launcher,
    	GoAdFree,
    	HomePageLinearCarousel,
    	StationDetailPage
    }

    /**
     * This enum specifies a list of hardware devices controlled by the user.
     */
    public enum Input {
        /**
         * getInteractionContextBuilder sets TouchScreenClick for most report paths; only the
         * seven-argument reportEvent and reportLiveExploreEvent take a caller-chosen value, which
         * may be null.
         */
        KeyboardPress,
        KeyboardDown,
        KeyboardUp,
        MouseClick,
        MouseOver,
        MouseOut,
        RemotePress,
        RemoteDown,
        RemoteUp,
        RemotePanGesture,
        RemoteCircleGesture,
        TouchScreenClick,
        TouchScreenDown,
        TouchScreenUp,
        Scroll,
        Hover,
        Forced,
        Client,
        Swipe,
        Tap,
        Pinch
    }

    /**
     * This enum specifies a reason, explaining why an interaction event occurred.
     */
    public enum Cause {
        /**
         * ContextBuilder.cause turns a null cause into Customer, and every report path in this
         * file calls it, so the contexts built here never hold a null cause.
         */
        Customer,
        OutOfTimeWindow,
        SeekAfterAdBreak,
        RemoteDevice,
        Client,
        ConcurrencyBreach,
        Platform,
        Autoplay,
        Automatic;

        @Nullable
        public static Cause fromString(@Nullable final String causeString) {
            // Null and empty strings return null at once, without scanning the values.
            if (Strings.isNullOrEmpty(causeString)) {
                return null;
            }
            // Linear, case-insensitive match on the constant name: "automatic" and "AUTOMATIC"
            // both give Automatic, while text that matches no name, such as "Autoplayed", falls
            // through to the null below.
            for (final Cause cause : Cause.values()) {
                if (cause.name().equalsIgnoreCase(causeString)) {
                    return cause;
                }
            }
            return null;
        }
    }

    /**
     * This enum specifies Quick Clips action input options
     */
    public enum QuickClipsActionOption {
        /**
         * Carried by QuickClipsNavigation as its required action.
         */
        EnterExperience,
        ExitExperience,
        SwipeUp,
        SwipeDown
    }

    /**
     * This enum specifies the Viewer Agreement Input Options
     */
    public enum NotificationInputOption {
		/**
		 * Each value backs one ContextBuilder helper: Yes for agree, No for disagree, Dismiss for
		 * dismiss.
		 */
		Dismiss,
		Yes,
		No
	}

    /**
    * This enum specifies the navigation types.
    */
    public enum NavigationType {
        /**
         * Written as the _type of a Navigation; AugmentedContentNavigation fixes it to
         * AugmentedContent and the ContextBuilder presets fix Notification, ContinuousPlay or
         * SkipCard, while the other subclasses take it from the caller.
         */
        XRay,
        ContinuousPlay,
        SkipCard,
        Notification,
        Download,
        AdFreeSignupInPlayback,
        Multiview,
        InteractivePauseAd,
        AugmentedContent,
        QuickClips
    }

    /**
     * Uniquely identifies a user interaction event with customer device.
     * <p>
     *  This is the data model describing the request we send for a given user interaction.
     */
    public static class InteractionMediaEvent implements MediaEvent {
        /**
         * Holds the type, source, input, cause and any navigation or UI click describing the
         * interaction.
         */
        @Nonnull
        private final Context mContext;
        /**
         * Filled by enqueInteractionEvent from DeviceIdentity; its builder setter is private, so
         * it can only be set from code inside this file.
         */
        private final String mSourceDeviceId;
        private final String mTargetDeviceId;
        /**
         * Optional offset passed through from the report call, for example the timing marker given
         * to reportWatchNow.
         */
        private final Long mTimeOffset;

        /**
         * Private, so instances come only from Builder.build(); the four values are copied once
         * into final fields.
         */
        private InteractionMediaEvent(@Nonnull final Builder interactionMediaEventBuilder) {
            mContext = interactionMediaEventBuilder.mContext;
            mSourceDeviceId = interactionMediaEventBuilder.mSourceDeviceId;
            mTargetDeviceId = interactionMediaEventBuilder.mTargetDeviceId;
            mTimeOffset = interactionMediaEventBuilder.mTimeOffset;
        }

        @Nonnull
        public Context getContext() {
            return mContext;
        }

        @Nullable
        public String getSourceDeviceId() {
            return mSourceDeviceId;
        }

        @Nullable
        public String getTargetDeviceId() {
            return mTargetDeviceId;
        }

        @Nullable
        public Long getTimeOffset() {
            return mTimeOffset;
        }

        /**
         * Always Interaction, whatever Type the context holds.
         */
        @Override
        public MediaEvent.MediaEventType getMediaEventType() {
            return MediaEvent.MediaEventType.Interaction;
        }

        /**
         * Target device id and time offset default to null; context starts null and holds a value
         * only once context() has been called.
         */
        public static class Builder {
            private Context mContext;
            private String mSourceDeviceId;
            private String mTargetDeviceId = null;
            private Long mTimeOffset = null;

            public Builder context(@Nonnull final Context mContext) {
                this.mContext = mContext;
                return this;
            }

            public Builder targetDeviceId(@Nullable final String mTargetDeviceId) {
                this.mTargetDeviceId = mTargetDeviceId;
                return this;
            }

            /**
             * Private, unlike context and targetDeviceId, so code outside this file cannot set the
             * source device id; enqueInteractionEvent fills it from DeviceIdentity.
             */
            private Builder sourceDeviceId(@Nullable final String mSourceDeviceId) {
                this.mSourceDeviceId = mSourceDeviceId;
                return this;
            }

            /**
             * Also private; the offset only arrives through the timeOffset argument of the report
             * methods.
             */
            private Builder timeOffset(@Nullable final Long mTimeOffset) {
                this.mTimeOffset = mTimeOffset;
                return this;
            }

            public MediaEvent build() {
                return new InteractionMediaEvent(this);
            }
        }

        /**
         * Input and refMarker are required and null-checked; name, type, title selection and time
         * remaining are optional. The deprecated ContextBuilder presets create it with refMarker
         * "NextUpCard" and all four optional fields null.
         */
        public static class ContinuousPlayNavigation extends Navigation {
            @Nonnull
            private final ContinuousPlayInputOption mInput;
            @Nonnull
            private final String mRefMarker;
            @Nullable
            private final String mContinuousPlayName;
            @Nullable
            private final ContinuousPlayNavigationType mContinuousPlayType;
            @Nullable
            private final String mTitleSelection;
            @Nullable
            private final Integer mTimeRemaining;

            public ContinuousPlayNavigation(@Nonnull final NavigationType navigationType,
                                            @Nonnull final ContinuousPlayInputOption input,
                                            @Nonnull final String refMarker,
                                            @Nullable final String continuousPlayName,
                                            @Nullable final ContinuousPlayNavigationType continuousPlayType,
                                            @Nullable final String titleSelection,
                                            @Nullable final Integer timeRemaining) {
                super(navigationType);
                this.mInput = checkNotNull(input, "ContinuousPlayNavigation input");
                this.mRefMarker = checkNotNull(refMarker, "ContinuousPlayNavigation refMarker");
                this.mContinuousPlayName = continuousPlayName;
                this.mContinuousPlayType = continuousPlayType;
                this.mTitleSelection = titleSelection;
                this.mTimeRemaining = timeRemaining;
            }

            @Nonnull
            public ContinuousPlayInputOption getInput() {
                return mInput;
            }

            @Nonnull
            public String getRefMarker() {
                return mRefMarker;
            }

            @Nullable
            public String getContinuousPlayName() {
                return mContinuousPlayName;
            }

            @Nullable
            public ContinuousPlayNavigationType getContinuousPlayType() {
                return mContinuousPlayType;
            }

            @Nullable
            public String getTitleSelection() {
                return mTitleSelection;
            }

            @Nullable
            public Integer getTimeRemaining() {
                return mTimeRemaining;
            }
        }

        /**
         * Pairs a Multiview input option with an optional content id; the navigation type comes
         * from the caller rather than being fixed to Multiview.
         */
        public static class MultiviewNavigation extends Navigation {

        	@Nonnull
            private final MultiviewInputOption mInput;
            @Nullable
            private final String mContentId;

        	public MultiviewNavigation(@Nonnull final NavigationType navigationType,
                    @Nonnull final MultiviewInputOption input, @Nullable final String contentId)
        	{
                super(navigationType);
                this.mInput = input;
                this.mContentId = contentId;
        	}

            public String getContentId() {
            	return mContentId;
            }

            public MultiviewInputOption getInput() {
            	return mInput;
            }
        }

        /**
         * Carries only the GoAdFree input option on top of the caller-chosen navigation type.
         */
        public static class GoAdFreeNavigation extends Navigation {

        	@Nonnull
            private final GoAdFreeInputOption mInput;

        	public GoAdFreeNavigation(@Nonnull final NavigationType navigationType,
                    @Nonnull final GoAdFreeInputOption input)
        	{
                super(navigationType);
                this.mInput = input;
        	}

            public GoAdFreeInputOption getInput() {
            	return mInput;
            }
        }

        /**
         * Both the action and the page index are required and checked at construction; pageIndex
         * is an Integer object, so checkNotNull rejects a null one.
         */
        public static class QuickClipsNavigation extends Navigation {
            @Nonnull
            private final QuickClipsActionOption mAction;
            @Nonnull
            private final Integer mPageIndex;

            public QuickClipsNavigation(@Nonnull final NavigationType navigationType,
                                          @Nonnull final QuickClipsActionOption action,
                                          @Nonnull final Integer pageIndex) {
                super(navigationType);
                this.mAction = checkNotNull(action, "QuickClipsNavigation action");
                this.mPageIndex = checkNotNull(pageIndex, "QuickClipsNavigation pageIndex");
            }

            @Nonnull
            public QuickClipsActionOption getAction() {
                return mAction;
            }

            @Nonnull
            public Integer getPageIndex() {
                return mPageIndex;
            }
        }

        /**
         * The only subclass that fixes its own NavigationType, always AugmentedContent, so callers
         * supply just the content type.
         */
        public static class AugmentedContentNavigation extends Navigation {
            @Nonnull
            private final AugmentedContentType mAugmentedContentType;

            public AugmentedContentNavigation(@Nonnull final AugmentedContentType augmentedContentType) {
                super(NavigationType.AugmentedContent);
                this.mAugmentedContentType = checkNotNull(augmentedContentType, "AugmentedContentNavigation augmentedContentType");
            }

            @Nonnull
            public AugmentedContentType getAugmentedContentType() {
                return mAugmentedContentType;
            }
        }

        /**
         * Carries a required content id under the caller-chosen navigation type.
         */
        public static class InteractiveAdNavigation extends Navigation {

            @Nonnull
            private final String mContentId;

            public InteractiveAdNavigation(@Nonnull final NavigationType navigationType,
                    @Nonnull final String contentId)
            {
                super(navigationType);
                this.mContentId = contentId;
            }

            @Nonnull
            public String getContentId() {
                return mContentId;
            }
        }

        /**
         * Base of every navigation payload and the only place the NavigationType is held, which
         * must be non-null. A plain Navigation can be attached when only the type matters.
         */
        public static class Navigation {
            @Nonnull
            private final NavigationType mType;

            public Navigation(@Nonnull final NavigationType type) {
                this.mType = checkNotNull(type, "NavigationType type");
            }

            /**
             * With Jackson this getter is written under the key "_type" rather than "type".
             */
            @JsonProperty("_type")
            @Nonnull
            public NavigationType getType() {
                return mType;
            }
        }

        /**
         * Names the clicked UI element, which is required, and optionally what was selected in it;
         * reportLiveExploreEvent builds one from its two string arguments.
         */
        public static class UiClick {
            @Nonnull
            private final String mUiElement;
            @Nullable
            private final String mElementSelection;

            public UiClick(@Nonnull final String uiElement, @Nullable final String elementSelection) {
                this.mUiElement = checkNotNull(uiElement, "uiElement");
                this.mElementSelection = elementSelection;
            }

            @Nonnull
            public String getUiElement() {
                return mUiElement;
            }

            @Nullable
            public String getElementSelection() {
                return mElementSelection;
            }
        }

        /**
         * Package-private with a private constructor, so only the ContextBuilder notification
         * presets create it, and they always pass a null purpose.
         */
        static class NotificationNavigation extends Navigation {

        	@Nonnull
            private final NotificationInputOption mInput;
            private String mPurpose;

            private NotificationNavigation(@Nonnull final NavigationType navigationType,
                                                     @Nonnull final NotificationInputOption input,
                                                     @Nullable final String purpose)
            {
                super(navigationType);
                this.mInput = input;
                this.mPurpose = purpose;
            }

            public NotificationInputOption getInput() {
                return mInput;
            }

            public String getPurpose() {
                return mPurpose;
            }
        }

        /**
         * Both fields are required; the ContextBuilder presets always use the Intro card type.
         */
        public static class SkipCardNavigation extends Navigation {
            @Nonnull
            private final ContinuousPlayInputOption mInput;
            @Nonnull
            private final SkipCardType mCardType;

            public SkipCardNavigation(@Nonnull final NavigationType navigationType,
                                      @Nonnull final ContinuousPlayInputOption input,
                                      @Nonnull final SkipCardType cardType) {
                super(navigationType);
                this.mInput = checkNotNull(input, "SkipCardNavigation input");
                this.mCardType = checkNotNull(cardType, "SkipCardNavigation cardType");
            }

            @Nonnull
            public ContinuousPlayInputOption getInput() {
                return mInput;
            }

            @Nonnull
            public SkipCardType getCardType() {
                return mCardType;
            }
        }

        /**
         * Snapshot of a ContextBuilder taken by build(). Every builder in this file sets type and
         * source before building, while input, navigation and UI click may stay null.
         */
        static class Context {
            @Nonnull
            private final Type mType;
            @Nonnull
            private final Source mSource;
            @Nullable
            private final Input mInput;
            /**
             * Null only if the builder's cause() was never called.
             */
            @Nullable
            private final Cause mCause;
            @Nullable
            private final Navigation mNavigation;
            @Nullable
            private final UiClick mUiClick;

            private Context(@Nonnull final ContextBuilder contextBuilder) {
                checkNotNull(contextBuilder, "contextBuilder");
                mType = contextBuilder.mType;
                mSource = contextBuilder.mSource;
                mInput = contextBuilder.mInput;
                mCause = contextBuilder.mCause;
                mNavigation = contextBuilder.mNavigation;
                mUiClick = contextBuilder.mUiClick;
            }

            @Nonnull
            public Source getSource() {
                return mSource;
            }

            @Nonnull
            public Type getType() {
                return mType;
            }

            @Nullable
            public Input getInput() {
                return mInput;
            }

            @Nullable
            public Cause getCause() {
                return mCause;
            }

            @Nullable
            public Navigation getNavigation() {
               return mNavigation;
            }

            @Nullable
            public UiClick getUiClick() {
               return mUiClick;
            }

            /**
             * Each setter returns the builder for chaining and overwrites any earlier value;
             * navigation can be set directly or through one of the presets below, and whichever
             * runs last wins.
             */
            static class ContextBuilder {
                @Nonnull
                private Source mSource;
                @Nonnull
                private Type mType;
                @Nullable
                private Input mInput = null;
                @Nullable
                private Cause mCause = null;
                @Nullable
                private Navigation mNavigation = null;
                @Nullable
                private UiClick mUiClick = null;

                /**
                 * Rejects null as soon as the setter runs, not at build time.
                 */
                public ContextBuilder type(@Nonnull final Type type) {
                    this.mType = checkNotNull(type, "interaction event type");
                    return this;
                }

                public ContextBuilder source(@Nonnull final Source source) {
                    this.mSource = checkNotNull(source, "interaction event source");
                    return this;
                }

                public ContextBuilder input(@Nullable final Input input) {
                    this.mInput = input;
                    return this;
                }

                public ContextBuilder cause(@Nullable final Cause cause) {
                    // Null maps to Customer, so cause(null) and cause(Cause.Customer) produce the
                    // same context.
                    this.mCause = (cause == null) ? Cause.Customer : cause;
                    return this;
                }

                public ContextBuilder navigation(@Nullable  final Navigation navigation) {
                    this.mNavigation = navigation;
                    return this;
                }

                public ContextBuilder uiClick(@Nullable final UiClick uiClick) {
                    this.mUiClick = uiClick;
                    return this;
                }

                /**
                 * Preset for an agreed notification: Notification type, Yes input, null purpose.
                 * Replaces any navigation set earlier.
                 */
                public ContextBuilder agreeNotificationNavigation() {
                    this.mNavigation = new NotificationNavigation(NavigationType.Notification, NotificationInputOption.Yes, null);
                    return this;
                }

                public ContextBuilder disagreeNotificationNavigation() {
                    this.mNavigation = new NotificationNavigation(NavigationType.Notification, NotificationInputOption.No, null);
                    return this;
                }

                public ContextBuilder dismissNotificationNavigation() {
                    this.mNavigation = new NotificationNavigation(NavigationType.Notification, NotificationInputOption.Dismiss, null);
                    return this;
                }

                /**
                 * Preset continuous play navigation with Hide input and refMarker "NextUpCard",
                 * leaving name, type, title and time remaining null.
                 */
                @Deprecated
                public ContextBuilder hideContinuousPlayNavigation() {
                    this.mNavigation = new ContinuousPlayNavigation(NavigationType.ContinuousPlay, ContinuousPlayInputOption.Hide,
                            "NextUpCard", null, null, null, null);
                    return this;
                }

                @Deprecated
                public ContextBuilder followContinuousPlayNavigation() {
                    this.mNavigation = new ContinuousPlayNavigation(NavigationType.ContinuousPlay, ContinuousPlayInputOption.Follow,
                            "NextUpCard", null, null, null, null);
                    return this;
                }

                /**
                 * The skip-card presets always describe the intro card; other SkipCardType values
                 * need an explicit navigation(...) call.
                 */
                public ContextBuilder hideSkipCardNavigation() {
                    this.mNavigation = new SkipCardNavigation(NavigationType.SkipCard, ContinuousPlayInputOption.Hide, SkipCardType.Intro);
                    return this;
                }

                public ContextBuilder followSkipCardNavigation() {
                    this.mNavigation = new SkipCardNavigation(NavigationType.SkipCard, ContinuousPlayInputOption.Follow, SkipCardType.Intro);
                    return this;
                }

                /**
                 * Values are copied into the Context's final fields, so later builder calls do not
                 * change a Context already built.
                 */
                public Context build() {
                    return new Context(this);
                }
            }
        }
    }

    /**
     * Report "Notification User Viewer Agreement has been granted" event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    public void reportNotificationOptionAgreeEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                                   @Nullable String targetDeviceId) {
        // Notification reports are always Navigation type with TouchScreenClick input, and the
        // trigger uses the same type and source, so the state machine sees exactly what is
        // reported; a target device id, if any, is passed through.
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).agreeNotificationNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Report "Notification User Viewer Agreement has been denied" event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    public void reportNotificationOptionDisagreeEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                                      @Nullable String targetDeviceId) {
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).disagreeNotificationNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Report ContinuousPlay "Hide" User Input event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    @Deprecated
    public void reportContinuousPlayHideEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                              @Nullable String targetDeviceId) {
        // Same path as the notification reports, with the continuous play Hide preset as
        // navigation.
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).hideContinuousPlayNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Report ContinuousPlay "Follow" User Input event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    @Deprecated
    public void reportContinuousPlayFollowEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                                @Nullable String targetDeviceId) {
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).followContinuousPlayNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Report SkipCard "Hide" User Input event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    public void reportIntroSkipCardHideEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                             @Nullable String targetDeviceId) {
        // Reports an intro skip-card dismissal; a null cause is recorded as Customer.
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).hideSkipCardNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Report Skip Card "Follow" User Input event to Aloysius
     *
     * @param source      user's interaction source
     * @param cause       the cause for this change, if any
     */
    public void reportIntroSkipCardFollowEvent(@Nonnull final Source source, @Nullable final Cause cause,
                                               @Nullable String targetDeviceId) {
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(Type.Navigation, source).followSkipCardNavigation()
                .cause(cause).build(), new InteractionEventTrigger(Type.Navigation, source),
                targetDeviceId, null);
    }

    /**
     * Shared starting point for most report methods: input is fixed to TouchScreenClick whatever
     * the caller's actual input was, and callers add navigation and cause afterwards.
     */
    private InteractionMediaEvent.Context.ContextBuilder getInteractionContextBuilder(
            @Nonnull final Type type, @Nonnull final Source source) {
        return new InteractionMediaEvent.Context.ContextBuilder().type(type).source(source)
                .input(Input.TouchScreenClick);
    }

    /**
     * Final step of each interaction report: stamps this device's id as source, adds the optional
     * target device and offset, and queues the event with the current MediaEventContext. It only
     * runs while the caller holds the state-machine lock.
     */
    private void enqueInteractionEvent(final InteractionMediaEvent.Context context,
                                       final String targetDeviceId,
                                       final Long timeOffset) {
        final MediaEvent interactionMediaEvent = new InteractionMediaEvent.Builder()
                .sourceDeviceId(mDeviceProperties.getDeviceId())
                .targetDeviceId(targetDeviceId)
                .context(context)
                .timeOffset(timeOffset)
                .build();
        addMediaEvent(interactionMediaEvent, mMediaEventContext);
    }

    /**
     * A detail-page Watch Now is reported as Play; the timing marker becomes the event's time
     * offset, and a null marker leaves it null.
     */
    public void reportWatchNow(@Nullable final Long timingMarker) {
        reportEvent(Type.Play, Source.DetailPage, null, null, timingMarker);
    }

    public void reportPlayerUIPlay() {
        reportEvent(Type.Play, Source.PlayerUI);
    }

    /**
     * Builds a playback Open event for feature content with three empty buffers and queues it
     * directly, so neither the interaction state machine nor its config flag ever filters it.
     */
    public void reportOpen(@Nullable final UUID playSessionId) {
        final AloysiusPlaybackReporter.PlaybackMediaEvent.Builder openEventBuilder = new AloysiusPlaybackReporter.PlaybackMediaEvent.Builder();
        openEventBuilder.action(AloysiusPlaybackReporter.PlaybackMediaEvent.Action.Open);
        openEventBuilder.contentContext(AloysiusPlaybackReporter.PlaybackMediaEvent.ContentContext.Feature);
        openEventBuilder.frontBuffer(Collections.emptyList());
        openEventBuilder.backBuffer(Collections.emptyList());
        openEventBuilder.rendererBuffer(Collections.emptyList());
        // A missing play session id yields a null client id rather than an exception.
        openEventBuilder.clientId(playSessionId != null ? playSessionId.toString() : null);

        // The tracker is told of the intent to play before the Open event is queued.
        if (mAloysiusPlaybackStateTracker != null) {
            mAloysiusPlaybackStateTracker.trigger(AloysiusPlaybackStateTracker.ActionType.IntentOfPlay);
        }

        addMediaEvent(openEventBuilder.build(), mMediaEventContext);
    }

    public void reportPlaybackStop() {
        // Uses the deprecated Player source; reportPlaybackStopFromPlayerUI reports the same Stop
        // type with the PlayerUI source.
        reportEvent(Type.Stop, Source.Player);
    }

    public void reportPlaybackStopFromPlayerUI() {
        reportEvent(Type.Stop, Source.PlayerUI);
    }

    public void reportPlaybackPause() {
        reportEvent(Type.Pause, Source.PlayerUI);
    }
    
    /**
     * Shortest overload: no navigation, a cause that ContextBuilder turns into Customer, no target
     * device and no offset.
     */
    public void reportEvent(@Nonnull final Type type,
                            @Nonnull final Source source) {
    	reportEvent(type, source, null, null);
    }
    
    public void reportEvent(@Nonnull final Type type,
    		                @Nonnull final Source source, 
    		                @Nullable final InteractionMediaEvent.Navigation navigation,
    		                @Nullable final Cause cause) {
        reportEvent(type, source, navigation, cause, null);
    }
    
    /**
     * Checks both arguments before building; input is fixed to TouchScreenClick by
     * getInteractionContextBuilder.
     */
    public void reportEvent(@Nonnull final Type type,
            				@Nonnull final Source source, 
            				@Nullable final InteractionMediaEvent.Navigation navigation,
            				@Nullable final Cause cause,
            				@Nullable final Long timeOffset) {
        checkNotNull(type, "type");
        checkNotNull(source, "source");
        reportEvent(getInteractionContextBuilder(type, source).navigation(navigation)
                .cause(cause).build(), new InteractionEventTrigger(type, source),
                null, timeOffset);
    }
    
    /**
     * Argument order is source before type, unlike the other overloads. Every context field comes
     * from the caller, including input, which may stay null; no target device id is sent.
     */
    public void reportEvent(@Nonnull final Source source,
    		                @Nonnull final Type type,
    		                @Nullable final Input input,
    		                @Nullable final Cause cause,
    		                @Nullable final InteractionMediaEvent.Navigation navigation,
    		                @Nullable final InteractionMediaEvent.UiClick uiClick,
    		                @Nullable final Long timeOffset) {

        checkNotNull(source, "source");
        checkNotNull(type, "type");
        reportEvent(new InteractionMediaEvent.Context.ContextBuilder().source(source).type(type).
                input(input).cause(cause).navigation(navigation).uiClick(uiClick).build(),
                new InteractionEventTrigger(type, source), null, timeOffset);
    }

    /**
     * Builds a UiClick from uiElement and elementSelection, with uiElement checked here and again
     * by the UiClick constructor. Navigation stays null and no offset or target device is sent.
     */
    public void reportLiveExploreEvent(@Nonnull final Source source,
                                       @Nonnull final Type type,
                                       @Nullable final Input input,
                                       @Nullable final Cause cause,
                                       @Nonnull final String uiElement,
                                       @Nullable final String elementSelection) {
        checkNotNull(source, "source");
        checkNotNull(type, "type");
        checkNotNull(uiElement, "uiElement");
        reportEvent(new InteractionMediaEvent.Context.ContextBuilder().source(source).
                type(type).input(input).cause(cause).
                uiClick(new InteractionMediaEvent.UiClick(uiElement, elementSelection)).build(),
                new InteractionEventTrigger(type, source), null, null);
    }

    /**
     * Gate for every interaction report. The flag is tested first, so when it is off doTrigger is
     * never called; when it is on, the event is queued only if doTrigger accepts the trigger, and
     * is otherwise dropped with only a warning logged.
     */
    private void reportEvent(@Nonnull final InteractionMediaEvent.Context context,
                             @Nonnull final InteractionEventTrigger interactionEventTrigger,
                             @Nullable String targetDeviceId,
                             @Nullable final Long timeOffset) {
        checkNotNull(context, "context");
        checkNotNull(interactionEventTrigger, "interactionEventTrigger");
        // Locks the state machine object, shared through the public constructor, so reporters
        // using it run their check and enqueue one at a time, and queue adds happen in the order
        // the machine accepted them.
        synchronized (mInteractionEventStateMachine) {
            if (!mShouldUseInteractionStateLogic || mInteractionEventStateMachine.doTrigger(interactionEventTrigger)) {
                PlayerDLog.devf("Logging Aloysius Interaction event - type: %s, source: %s",
                        interactionEventTrigger.getType(), interactionEventTrigger.getSource());
                enqueInteractionEvent(context, targetDeviceId, timeOffset);
            } else {
                PlayerDLog.warnf("Ignoring Aloysius Interaction event - type: %s, source: %s",
                        interactionEventTrigger.getType(), interactionEventTrigger.getSource());
            }
        }
    }

    /**
     * Second-screen commands always get cause RemoteDevice and carry the id of the controlled
     * device as target; input is still TouchScreenClick.
     */
    public void reportSecondScreenEvent(@Nonnull final Type type,
                                        @Nonnull final Source source,
                                        @Nullable final String targetDeviceId) {
        checkNotNull(type, "type");
        checkNotNull(source, "source");

        reportEvent(getInteractionContextBuilder(type, source).cause(Cause.RemoteDevice).build(),
                new InteractionEventTrigger(type, source), targetDeviceId, null);
    }

    /**
     * User seek; the null cause passed on becomes Customer in ContextBuilder.
     */
    @Override
    public void reportSeekEvent(@Nonnull final TimeSpan currentTime, @Nonnull final TimeSpan targetTime) {
        checkNotNull(currentTime, "currentTime");
        checkNotNull(targetTime, "targetTime");

        reportSeekEventWithCause(currentTime, targetTime, null);
    }

    /**
     * Same as reportSeekEvent but recorded with cause Automatic.
     */
    @Override
    public void reportAutomaticSeekEvent(@Nonnull final TimeSpan currentTime, @Nonnull final TimeSpan targetTime) {
        checkNotNull(currentTime, "currentTime");
        checkNotNull(targetTime, "targetTime");

        reportSeekEventWithCause(currentTime, targetTime, Cause.Automatic);
    }

    /**
     * Direction compares milliseconds only: from 10000 to 25000 is SeekForward, from 30000 to
     * 12000 is SeekBackward, and a seek to the same position also counts as SeekBackward because
     * the test is strictly greater. The source is always PlayerUI.
     */
    private void reportSeekEventWithCause(@Nonnull final TimeSpan currentTime, @Nonnull final TimeSpan targetTime,
                                          @Nullable final Cause causetoReport) {
        checkNotNull(currentTime, "currentTime");
        checkNotNull(targetTime, "targetTime");

        // Generate aloysius seek event.
        final Type seekDirection = (targetTime.getTotalMilliseconds() > currentTime.getTotalMilliseconds()) ?
                Type.SeekForward : Type.SeekBackward;
        reportEvent(seekDirection, Source.PlayerUI, null, causetoReport);
    }

    public void reportAudioTrackChange() {
        // Audio track changes are reported under the Player source with the default Customer
        // cause.
        reportEvent(Type.TrackChange, Source.Player);
    }
    
    public void reportFullscreenStatusForPIPMode(final boolean disabled) {
        // disabled true maps to FullscreenOff and false to FullscreenOn.
        reportEvent(disabled ? Type.FullscreenOff : Type.FullscreenOn, Source.Player);
	}

	@Override
	public void reportNextEvent() {
		// Passes Customer explicitly, which yields the same context a null cause would.
		reportEvent(Type.Next, Source.Player, null, Cause.Customer);
	}

	public void reportShowControlsEvent() {
		reportEvent(Type.ShowControls, Source.Player);
	}

    /**
     * No setup or release is done here; all dependencies arrive through the constructor.
     */
    @Override
    public void initialize() {
    }

    @Override
    public void terminate() {
    }
}
