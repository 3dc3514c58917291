package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.qos.reporter.ContinuousPlayInputOption;
import com.amazon.avod.qos.reporter.InPlaybackCarouselType;
import com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus;
import com.amazon.avod.qos.reporter.InPlaybackVisualStatus;
import com.amazon.avod.qos.reporter.InterfaceCause;
import com.amazon.avod.qos.reporter.InterfaceComponent;
import com.amazon.avod.qos.reporter.InterfaceSource;
import com.amazon.avod.qos.reporter.InterfaceState;
import com.amazon.avod.qos.reporter.InterfaceType;
import com.amazon.avod.qos.reporter.NextUpCardType;
import com.amazon.avod.qos.reporter.NotificationDescription;
import com.amazon.avod.qos.reporter.SkipCardType;
import com.amazon.avod.qos.reporter.StaticAssetType;
import com.amazon.avod.util.AppVisibilityTracker;
import com.amazon.avod.util.ApplicationVisibility;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each report method builds one InterfaceMediaEvent and enqueues it with whatever context is set
 * at that moment. The context stays null until setMediaEventContext is called, and events sent
 * before then carry a null context.
 */
public class AloysiusInterfaceReporterImpl implements AloysiusInterfaceReporter {

    /**
     * The {@link MediaEventQueue} we will add events to.
     */
    private final MediaEventQueue mMediaEventQueue;

    /**
     * The {@link MediaEventContext} we will pass along with each event.
     */
    @Nullable
    private MediaEventContext mMediaEventContext;

    /**
     * Whether or not to listen to state change events.
     */
    private final boolean mShouldListenToStateChangeEvent;

    /**
     * The {@link AppVisibilityTracker} that will tell us if we are in the background or foreground.
     */
    private final AppVisibilityTracker mAppVisibilityTracker;

    public AloysiusInterfaceReporterImpl(@Nonnull final MediaEventQueue mediaEventQueue, final boolean shouldListenToStateChangeEvent) {
        // Uses the shared AppVisibilityTracker instance. The other constructor lets a different
        // tracker be supplied.
        this(mediaEventQueue, AppVisibilityTracker.getInstance(), shouldListenToStateChangeEvent);
    }

    public AloysiusInterfaceReporterImpl(
            @Nonnull final MediaEventQueue mediaEventQueue,
            @Nonnull final AppVisibilityTracker applicationVisibilityTracker,
            final boolean shouldListenToStateChangeEvent) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mAppVisibilityTracker = Preconditions.checkNotNull(applicationVisibilityTracker, "applicationVisibilityTracker");
        mShouldListenToStateChangeEvent = shouldListenToStateChangeEvent;
    }

    @Override
    public void initialize() {
        // Adding and removing the listener both depend on the same final flag, so terminate only
        // removes a listener that initialize could have added.
        if (mShouldListenToStateChangeEvent) {
            // Once registered, every visibility change goes through mStateListener, which turns it
            // into a Background show or hide event.
            mAppVisibilityTracker.addAppVisibilityListenerWithImmediateCallback(mStateListener);
        }
    }

    @Override
    public void terminate() {
        if (mShouldListenToStateChangeEvent) {
            mAppVisibilityTracker.removeAppVisibilityListener(mStateListener);
        }
    }

    /**
     * Set the {@link MediaEventContext}.
     * 
     * @param mediaEventContext The {@link MediaEventContext} interested to listen to the player events.
     */
    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        // Each call replaces the previous context. Events already queued keep the context that was
        // current when they were added.
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    /**
     * @return the current MediaEventContext
     */
    @Override
    @Nullable
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    /**
     * Reports a trick play (seek/rewind) event to Aloysius.
     * For example, if a seek has been initiated, report through here.
     * 
     * @param interfaceSource {@link InterfaceSource}
     * @param interfaceState {@link InterfaceState}
     */
    @Override
    public void reportTrickPlayEvent(
            @Nonnull final InterfaceSource interfaceSource,
            @Nonnull final InterfaceState interfaceState) {
        Preconditions.checkNotNull(interfaceSource, "interfaceSource");
        Preconditions.checkNotNull(interfaceState, "interfaceState");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.component(InterfaceType.TrickPlay)
                .source(interfaceSource)
                .state(interfaceState);
        // The context is read when the event is sent, not when the reporter was built.
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports a buffering, spinner-shown event to Aloysius.
     * Use when the UI shows the spinner when the player is having to rebuffer.
     * @param interfaceSource The source of the subsequent interface event.
     */
    @Override
    public void reportBufferingSpinnerShowEvent(@Nonnull final InterfaceSource interfaceSource) {
        Preconditions.checkNotNull(interfaceSource, "interfaceSource");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.component(InterfaceType.Spinner)
                .source(interfaceSource)
                .state(InterfaceState.Show);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports a buffering, spinner-hidden event to Aloysius.
     * Use when the UI hides the spinner after a rebuffering event completes.
     * @param interfaceSource The source of the subsequent interface event.
     */
    @Override
    public void reportBufferingSpinnerHideEvent(@Nonnull final InterfaceSource interfaceSource) {
        Preconditions.checkNotNull(interfaceSource, "interfaceSource");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.component(InterfaceType.Spinner)
                .source(interfaceSource)
                .state(InterfaceState.Hide);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports a background event to Aloysius.
     */
    @Override
    public void reportPlayerToBackgroundEvent() {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.component(InterfaceType.Background)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Show);
        // A Background component in the Show state means the player went to the background. Hide
        // on the same component, below, means it came back to the foreground.
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports a foreground event to Aloysius.
     */
    @Override
    public void reportPlayerToForegroundEvent() {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.component(InterfaceType.Background)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Hide);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    // region v2 events

    /**
     * Reports a generic interface event.
     */
    @Override
    public void reportEvent(@Nonnull final InterfaceState interfaceState, @Nonnull final InterfaceSource interfaceSource,
                                          @Nullable final InterfaceCause interfaceCause, @Nonnull final InterfaceComponent component) {
        // There are no checks at this level, but the builder's state, source and component setters
        // throw NullPointerException on null. Only the cause may be null.
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.state(interfaceState)
            .source(interfaceSource)
            .cause(interfaceCause)
            .component(component);
        // A null cause is stored as is and stays null on the event.
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that a skip card is being shown.
     * Use when a UI element(s) representing the skip card is being added to the viewing surface.
     */
    @Override
    public void reportSkipCardShowEvent(@Nonnull final SkipCardType skipCardType) {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.skipCardComponent(skipCardType)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Show);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that a skip card is being hidden.
     * Use when a UI element(s) representing the skip card is being removed from the viewing surface.
     */
    @Override
    public void reportSkipCardHideEvent(@Nonnull final SkipCardType skipCardType) {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.skipCardComponent(skipCardType)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Hide);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that a notification is being shown.
     * Use when a UI element is being added to the viewing surface for the purpose of communicating information to the user.
     */
    @Override
    public void reportNotificationShowEvent(
            @Nonnull final InterfaceSource interfaceSource,
            @Nullable final NotificationDescription notificationDescription) {
        Preconditions.checkNotNull(interfaceSource, "source");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        // A null description is still reported, as a notification component with null text.
        builder.notificationComponent(notificationDescription != null ? notificationDescription.getText() : null)
                .source(interfaceSource)
                .state(InterfaceState.Show);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that a notification is being hidden.
     * Use when a UI element is being removed from the viewing surface.
     */
    @Override
    public void reportNotificationHideEvent(
            @Nonnull final InterfaceSource interfaceSource,
            @Nullable final NotificationDescription notificationDescription) {
        Preconditions.checkNotNull(interfaceSource, "source");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.notificationComponent(notificationDescription != null ? notificationDescription.getText() : null)
                .source(interfaceSource)
                .state(InterfaceState.Hide);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that the next-up card is being shown.
     * Use when a UI element(s) representing the next-up card is being added to the viewing surface.
     */
    @Override
    public void reportNextUpCardShowEvent(
            final int index,
            @Nonnull final String nextEditorialName,
            final NextUpCardType defaultAction,
            @Nonnull final ImmutableSet<ContinuousPlayInputOption> customActions) {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        // defaultAction carries no annotation here, but the builder rejects null with
        // NullPointerException. The name and customActions are passed on without a check.
        builder.nextUpCardComponent(index, nextEditorialName, defaultAction, customActions)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Show);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that the next-up card is being hidden.
     * Use when a UI element(s) representing the next-up card is being removed from the viewing surface.
     */
    @Override
    public void reportNextUpCardHideEvent(
            final int index,
            @Nonnull final String nextEditorialName,
            final NextUpCardType defaultAction,
            @Nonnull final ImmutableSet<ContinuousPlayInputOption> customActions) {
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.nextUpCardComponent(index, nextEditorialName, defaultAction, customActions)
                .source(InterfaceSource.Player)
                .state(InterfaceState.Hide);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports that the in-playback maturity rating component is being shown or hidden.
     * Use when the maturity-rating indicator UI is being added to, or removed from, the viewing surface.
     */
    @Override
    public void reportInPlaybackRatingEvent(
            @Nonnull final InterfaceState state,
            @Nullable final String rating) {
        Preconditions.checkNotNull(state, "interfaceState");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        // A null rating is allowed and becomes the component's value as is.
        builder.maturityRatingComponent(rating)
                .source(InterfaceSource.Player)
                .state(state);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports events related to the in-playback carousel.
     */
    @Override
    public void reportInPlaybackCarouselEvent(@Nonnull final InterfaceState state,
                                              @Nullable final InPlaybackCarouselVisualStatus visualStatus,
                                              @Nullable final String carouselId,
                                              @Nullable final InPlaybackCarouselType type,
                                              @Nonnull final List<String> visibleTitleIds,
                                              @Nullable final Integer titleCount,
                                              @Nullable final String reason) {
        Preconditions.checkNotNull(state, "interfaceState");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.inPlaybackCarouselComponent(visualStatus, carouselId, type, visibleTitleIds, titleCount, reason)
                .source(InterfaceSource.Player)
                .state(state);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports events related to a regulatory overlay.
     */
    @Override
    public void reportRegulatoryOverlayEvent(@Nonnull final InterfaceState state, @Nonnull final List<String> visibleOverlayTypesBeingPresented) {
        Preconditions.checkNotNull(state, "interfaceState");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        // The visual status is always Peek and the overlay type is always the fixed string
        // "RegulatoryOverlay". Only the state and the list of overlay types change between calls.
        builder.inPlaybackOverlayComponent(InPlaybackVisualStatus.Peek,"RegulatoryOverlay", visibleOverlayTypesBeingPresented)
                .source(InterfaceSource.InPlaybackOverlay)
                .state(state);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports events related to the Pause Ad component.
     */
    @Override
    public void reportPauseAdEvent(@Nonnull final InterfaceState state, @Nonnull final StaticAssetType assetType, @Nonnull final String assetSourceId) {
        Preconditions.checkNotNull(state, "interfaceState");

        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        builder.staticAssetInterfaceComponent(assetType, assetSourceId)
                .source(InterfaceSource.Player)
                .state(state);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Reports events related to generic in-playback components.
     */
    @Override
    public void reportInPlaybackOverlayEvent(@Nonnull final InterfaceState state, @Nullable final InPlaybackVisualStatus visualStatus,
                                             @Nullable final InterfaceCause cause, @Nonnull final String type, @Nullable final List<String> subtypeList) {
        Preconditions.checkNotNull(state, "interfaceState");
        final InterfaceMediaEvent.Builder builder = new InterfaceMediaEvent.Builder();
        // The source is always InPlaybackOverlay. Here, unlike the regulatory overlay, the type
        // and visual status come from the caller.
        builder.inPlaybackOverlayComponent(visualStatus, type, subtypeList)
                .source(InterfaceSource.InPlaybackOverlay)
                .state(state)
                .cause(cause);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    // endregion v2 events

    /**
     * A listener which listens to {@link com.amazon.avod.util.ApplicationVisibility} events.
     */
    private final AppVisibilityTracker.ApplicationVisibilityListener mStateListener = new AppVisibilityTracker.ApplicationVisibilityListener() {
        @Override
        public void onApplicationVisibilityChanged(@Nonnull final ApplicationVisibility previousVisibility,
                                                   @Nonnull final ApplicationVisibility currentVisibility) {
            // Only a foreground-to-background or background-to-foreground change is reported. A
            // callback where both visibilities are in the same state sends nothing, so repeated or
            // unchanged notifications add no events.
            if(previousVisibility.isAppInForeground() && !currentVisibility.isAppInForeground()) {
                reportPlayerToBackgroundEvent();
            } else if (!previousVisibility.isAppInForeground() && currentVisibility.isAppInForeground()) {
                reportPlayerToForegroundEvent();
            }
        }
    };

    /**
     * This {@link MediaEvent} represents information about interface events.
     * We track "interface components" which are: on screen buttons, visuals, etc.
     */
    static class InterfaceMediaEvent implements MediaEvent {

        /**
         * The component being reported {@link InterfaceComponent}.
         */
        @Nonnull
        private final InterfaceComponent mComponent;

        /**
         * The interface source. {@link InterfaceSource}.
         */
        @Nonnull
        private final InterfaceSource mSource;

        /**
         * The interface state {@link InterfaceState}.
         */
        @Nonnull
        private final InterfaceState mState;

        /**
         * Any details about the interface cause.
         */
        @Nullable
        private final InterfaceCause mCause;

        /**
         * Fields are copied as they stand. build() does not check that component, source or state
         * were set, so every report method here sets all three before building.
         */
        private InterfaceMediaEvent(@Nonnull final Builder builder) {
            Preconditions.checkNotNull(builder, "builder");
            mComponent = builder.mComponent;
            mSource = builder.mSource;
            mState = builder.mState;
            mCause = builder.mCause;
        }

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.Interface;
        }

        @Nonnull
        public InterfaceState getState() {
            return mState;
        }

        @Nonnull
        public InterfaceSource getSource() {
            return mSource;
        }

        @Nullable
        public InterfaceCause getCause() {
            return mCause;
        }

        @Nonnull
        public InterfaceComponent getComponent() {
            return mComponent;
        }

        /**
         * Builder used to construct the {@link InterfaceMediaEvent} object for serialization later.
         */
        static class Builder {
            private InterfaceCause mCause;
            private InterfaceSource mSource;
            private InterfaceState mState;
            private InterfaceComponent mComponent;

            public Builder source(@Nonnull final InterfaceSource source) {
                mSource = Preconditions.checkNotNull(source, "source");
                return this;
            }

            public Builder state(@Nonnull final InterfaceState state) {
                mState = Preconditions.checkNotNull(state, "state");
                return this;
            }

            /**
             * Only cause may be left unset or null. The other setters reject null.
             */
            public Builder cause(@Nullable final InterfaceCause cause) {
                mCause = cause;
                return this;
            }

            /**
             * Each component setter overwrites mComponent, so if several are called, the last one
             * wins.
             */
            public Builder component(@Nonnull final InterfaceComponent component) {
                mComponent = Preconditions.checkNotNull(component, "component");
                return this;
            }

            /**
             * Wraps a bare InterfaceType in a plain InterfaceComponent. The trick play, spinner
             * and background events all go through this overload.
             */
            public Builder component(@Nonnull final InterfaceType interfaceTrickPlay) {
                Preconditions.checkNotNull(interfaceTrickPlay, "type");
                mComponent = new InterfaceComponent(interfaceTrickPlay);
                return this;
            }

            public Builder skipCardComponent(@Nonnull final SkipCardType skipCardType) {
                Preconditions.checkNotNull(skipCardType, "skipCardType");
                mComponent = new InterfaceComponent.SkipCardComponent(skipCardType);
                return this;
            }

            public Builder nextUpCardComponent(final int index, @Nonnull final String value, @Nonnull final NextUpCardType defaultType, @Nonnull final ImmutableSet<ContinuousPlayInputOption> customActions) {
                Preconditions.checkNotNull(defaultType, "nextUpCardType");
                mComponent = new InterfaceComponent.NextUpCardComponent(index, value, defaultType, customActions);
                return this;
            }

            public Builder notificationComponent(@Nullable final String notificationText) {
                mComponent = new InterfaceComponent.NotificationComponent(notificationText);
                return this;
            }

            public Builder maturityRatingComponent(@Nullable final String assetSourceId) {
                mComponent = new InterfaceComponent.MaturityRatingComponent(assetSourceId);
                return this;
            }

            public Builder inPlaybackCarouselComponent(@Nullable final InPlaybackCarouselVisualStatus visualStatus, @Nullable final String carouselId,
                    @Nullable final InPlaybackCarouselType carouselType,
                    @Nonnull final List<String> visibleTitleIds, @Nullable final Integer titleCount, @Nullable final String reason) {
                mComponent = new InterfaceComponent.InPlaybackCarouselComponent(visualStatus, carouselId, carouselType, visibleTitleIds, titleCount, reason);
                return this;
            }

            public Builder inPlaybackOverlayComponent(
                    @Nullable final InPlaybackVisualStatus visualStatus, @Nonnull final String overlayType, @Nullable final List<String> overlaySubtypeList) {
                mComponent = new InterfaceComponent.InPlaybackOverlayComponent(visualStatus, overlayType, overlaySubtypeList);
                return this;
            }

            public Builder staticAssetInterfaceComponent(@Nonnull final StaticAssetType assetType,  @Nonnull final String assetSourceId) {
                mComponent = new InterfaceComponent.StaticAssetComponent(assetType, assetSourceId);
                return this;
            }

            public MediaEvent build() {
                return new InterfaceMediaEvent(this);
            }
        }
    }

    /**
     * Adds the given {@link MediaEvent} to the {@link MediaEventQueue}.
     *
     * @param mediaEvent The {@link MediaEvent} to add to the queue.
     * @param mediaEventContext The {@link MediaEventContext} containing other state information.
     */
    @Override
    public void addMediaEvent(
            @Nonnull final MediaEvent mediaEvent,
            @Nullable final MediaEventContext mediaEventContext) {
        // The event must not be null. The context is passed through even when it is null.
        mMediaEventQueue.add(
                Preconditions.checkNotNull(mediaEvent, "mediaEvent"),
                mediaEventContext);
    }

}
