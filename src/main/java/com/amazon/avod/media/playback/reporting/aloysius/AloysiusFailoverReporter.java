package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.content.event.CdnSwitchedEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.media.events.AloysiusReportingExtensions;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A reporter for the Failover that appeared in this session and the cause.
 */
public class AloysiusFailoverReporter implements MediaEventReporter {
    @Nonnull
    private final MediaEventQueue mMediaEventQueue;
    /**
     * May be null. Then initialize and terminate do nothing and no bus events arrive, but the
     * handlers can still be called directly.
     */
    @Nullable
    private final ContentManagementEventBus mEventBus;
    /**
     * Receives the separate failover detail fields that each handler reports after queuing its
     * media event.
     */
    private final AloysiusReportingExtensions mREX;

    /**
     * Constructs a {@link AloysiusFailoverReporter} object.
     *
     * @param mediaEventQueue the media event queue to update.
     * @param eventbus event bus that will notify when failover events occur.
     */
    public AloysiusFailoverReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nullable final ContentManagementEventBus eventbus) {
        // Uses the shared AloysiusReportingExtensions instance. The package-private overload lets
        // another instance be passed in.
        this(mediaEventQueue, eventbus, AloysiusReportingExtensions.getInstance());
    }

    /**
     * Constructs a {@link AloysiusFailoverReporter} object.
     *
     * @param mediaEventQueue the media event queue to update.
     * @param eventbus event bus that will notify when failover events occur.
     * @param rex the reporting extensions to report failover details to.
     */
    AloysiusFailoverReporter(@Nonnull final MediaEventQueue mediaEventQueue, @Nullable final ContentManagementEventBus eventbus,
                             @Nonnull final AloysiusReportingExtensions rex) {
        // A null queue or rex fails here, at construction, not later inside an event handler.
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mEventBus = eventbus;
        mREX = Preconditions.checkNotNull(rex, "rex");
    }

    /**
     * Starts listening for failover events.
     */
    @Override
    public void initialize() {
        if (mEventBus != null) {
            // Once registered, the bus calls the @Subscribe methods below. terminate must be
            // called to stop them receiving further failovers.
            mEventBus.registerEventBusHandler(this);
        }
    }

    /**
     * Stops listening to failover events.
     */
    @Override
    public void terminate() {
        if (mEventBus != null) {
            // Unregisters only when a bus was given, which matches what initialize registered.
            mEventBus.unregisterEventBusHandler(this);
        }
    }

    /**
     * Generates a Failover media event if CDN switches URLs.
     *
     * @param event an event that contains the failover data.
     */
    @Subscribe
    public synchronized void handleCdnSwitchedEvent(final CdnSwitchedEvent event) {
        // The media event is queued before any detail field is reported. Old and new URLs become
        // from/to consumption ids through their session ids. Each getter result is dereferenced,
        // so a null URL throws before anything is queued. A null cause, type or mode throws after
        // the event is already queued.
        mMediaEventQueue.add(createMediaEvent(event.getFailoverRuleId(),
                event.getOldContentUrl().getSessionId(),
                event.getNewContentUrl().getSessionId()));
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNOldContentUrl, event.getOldContentUrl().toString());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNNewContentUrl, event.getNewContentUrl().toString());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNFailureCause, event.getFailureCause().toString());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNFailoverType, event.getFailoverType().toString());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNFailoverMode, event.getFailoverMode().toString());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverCDNFailoverRuleId, event.getFailoverRuleId());
    }

    /**
     * Generates a Failover media event if a live stream is restarted.
     *
     * @param event an event that contains the failover data.
     */
    @Subscribe
    public synchronized void handleLiveStreamingRestartEvent(final LiveStreamingRestartEvent event) {
        // Unlike the CDN path, the live path uses the old and new URL set ids directly as the
        // from/to consumption ids.
        mMediaEventQueue.add(createMediaEvent(event.getFailoverRuleId(),
                event.getOldUrlSetId(), event.getContentUrlSetId()));
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveOldConsumptionId, event.getOldUrlSetId());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveNewConsumptionId, event.getContentUrlSetId());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveType, event.getType());
        // The boolean is reported as the text "true" or "false".
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveOverridePrevious, String.valueOf(event.shouldOverridePreviousRestart()));
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveRuleId, event.getFailoverRuleId());
        mREX.report(AloysiusReportingExtensions.REXType.FailoverLiveContentSessionUUID, event.getContentSessionUUID());
    }

    /**
     * Any argument may be null. The event's getters return "" in its place.
     */
    MediaEvent createMediaEvent(@Nullable final String ruleId, @Nullable final String fromConsumptionId, @Nullable final String toConsumptionId) {
        return new FailoverMediaEvent.Builder().ruleId(ruleId).fromConsumptionId(fromConsumptionId).toConsumptionId(toConsumptionId).build();
    }

    /**
     * The FailoverMediaEvent represents the failover occurrence in a playback session.
     */
    static class FailoverMediaEvent implements MediaEvent {
        /**
         * These may hold null. Every getter maps null to "", so readers never see null.
         */
        private final String mRuleId;
        private final String mFromConsumptionId;
        private final String mToConsumptionId;

        private FailoverMediaEvent(@Nonnull final Builder builder) {
            // Values are copied out of the builder here, so changing the builder after build()
            // does not change this event.
            mRuleId = Preconditions.checkNotNull(builder, "builder").mRuleId;
            mFromConsumptionId = builder.mFromConsumptionId;
            mToConsumptionId = builder.mToConsumptionId;
        }

        /**
         * Gets the identifier for the failover rule that was hit.
         *
         * @return rule id.
         */
        @Nonnull
        public String getRuleId() {
            return Strings.nullToEmpty(mRuleId);
        }

        /**
         * Returns the identifier for the 'from' consumption id, that is the consumption id at the time of failover.
         *
         * @return the 'from' consumption id.
         */
        @Nonnull
        public String getFromConsumptionId() {
            return Strings.nullToEmpty(mFromConsumptionId);
        }

        /**
         * Gets the identifier for the 'to' consumption id, that is the consumption id after failover.
         *
         * @return the 'to' consumption id.
         */
        @Nonnull
        public String getToConsumptionId() {
            return Strings.nullToEmpty(mToConsumptionId);
        }

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.Failover;
        }

        /**
         * Builder for {@link FailoverMediaEvent}.
         */
        static class Builder {
            /**
             * Public and mutable. The event constructor reads these fields directly rather than
             * through getters.
             */
            public String mRuleId;
            public String mFromConsumptionId;
            public String mToConsumptionId;

            public Builder ruleId(@Nullable final String ruleId) {
                this.mRuleId = ruleId;
                return this;
            }

            public Builder fromConsumptionId(@Nullable final String fromConsumptionId) {
                this.mFromConsumptionId = fromConsumptionId;
                return this;
            }

            public Builder toConsumptionId(@Nullable final String toConsumptionId) {
                this.mToConsumptionId = toConsumptionId;
                return this;
            }

            MediaEvent build() {
                return new FailoverMediaEvent(this);
            }
        }
    }
}
