/*
 * Turns each ad tracking audit ping into an ad identifier media event and appends it to a media
 * event queue. The caller passes the ping to onAdTrackingAuditPingEvent. The ping's consumption ID
 * goes on the event itself, while its type, session ID, stream ID, ad agency type and audit ping
 * URL are bundled into a nested AdId value. The queue, supplied at construction, is the only
 * state. initialize and terminate do no work, so nothing here subscribes to events, and pings
 * arrive only through direct calls.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.event.playback.AdTrackingAuditPingEvent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Ad Identifier event reporter for Aloysius.
 */
public class AloysiusAdIdentifierReporterImpl implements AloysiusAdIdentifierReporter {


    /**
     * Receives every event built here; it is the only collaborator and is fixed for the life of
     * the reporter.
     */
    @Nonnull
    private final MediaEventQueue mMediaEventQueue;

    public AloysiusAdIdentifierReporterImpl(@Nonnull final MediaEventQueue mediaEventQueue) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    }

    @Override
    public void initialize() {
        // nothing to initialize
    }

    @Override
    public void terminate() {
        // nothing to terminate
    }

    @Override
    public void onAdTrackingAuditPingEvent(@Nonnull final AdTrackingAuditPingEvent adTrackingAuditPingEvent) {
        // The ping's ad agency type becomes the ad reporting agency and its audit ping URL becomes
        // the URL. If any of these five values is null, AdId construction throws
        // NullPointerException and nothing is queued.
        addEventToQueue(adTrackingAuditPingEvent.getConsumptionId(), adTrackingAuditPingEvent.getType(),
                        adTrackingAuditPingEvent.getSessionId(), adTrackingAuditPingEvent.getStreamId(),
                        adTrackingAuditPingEvent.getAdAgencyType(), adTrackingAuditPingEvent.getAuditPingUrl());
    }

    private void addEventToQueue(@Nonnull final String consumptionId, @Nonnull final String type, @Nonnull final String sessionId,
                                 @Nonnull final String streamId, @Nonnull final String adReportingAgency, @Nonnull final String url) {
        // Event construction finishes before add is called, so a failed build leaves the queue
        // unchanged.
        mMediaEventQueue.add(createMediaEvent(consumptionId, type, sessionId, streamId, adReportingAgency, url));
    }

    private MediaEvent createMediaEvent(@Nonnull final String consumptionId, @Nonnull final String type, @Nonnull final String sessionId,
                                        @Nonnull final String streamId, @Nonnull final String adReportingAgency, @Nonnull final String url) {
        // Unlike the five AdId fields, the consumption ID is not null-checked on this path.
        return new AdIdentifierMediaEvent.Builder()
                .consumptionId(consumptionId)
                .adId(type, sessionId, streamId, adReportingAgency, url)
                .build();
    }

    /**
     * Immutable event that carries a consumption ID and one AdId, reported under the AdIdentifier
     * media event type.
     */
    static class AdIdentifierMediaEvent implements MediaEvent {

        @Nonnull
        private final String mConsumptionId;
        @Nonnull
        private final AdId mAdId;

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEvent.MediaEventType.AdIdentifier;
        }

        /**
         * Copies whatever the builder holds at build time; the builder does no validation of its
         * own, so the only checks come from the AdId constructor.
         */
        private AdIdentifierMediaEvent(@Nonnull final Builder builder) {
            Preconditions.checkNotNull(builder, "builder");

            mConsumptionId = builder.mConsumptionId;
            mAdId = builder.mAdId;
        }

        @Nonnull
        public String getConsumptionId() {
            return mConsumptionId;
        }

        @Nonnull
        public AdId getAdId() {
            return mAdId;
        }

        /**
         * A builder for the {@code AdIdentifierMediaEvent} object
         */
        static class Builder {
            private String mConsumptionId;
            private AdId mAdId;

            /**
             * Set the consumption ID.
             *
             * @param consumptionId
             *         The consumption ID.
             */
            public Builder consumptionId(final String consumptionId) {
                this.mConsumptionId = consumptionId;
                return this;
            }

            /**
             * Set the ad ID.
             *
             * @param type
             *         The ad type.
             * @param sessionId
             *         The session ID.
             * @param streamId
             *         The streamId.
             * @param adReportingAgency
             *         The ad reporting agency.
             * @param url
             *         The url.
             */
            public Builder adId(final String type, final String sessionId, final String streamId, final String adReportingAgency,
                                final String url) {
                // Each call replaces any earlier AdId, so only the last call before build takes
                // effect.
                this.mAdId = new AdId(type, sessionId, streamId, adReportingAgency, url);
                return this;
            }

            public MediaEvent build() {
                return new AdIdentifierMediaEvent(this);
            }
        }
    }

    /**
     * Immutable group of five required strings. The constructor rejects null for each one with a
     * NullPointerException that names the argument, checking type first and URL last.
     */
    static class AdId {

        @Nonnull
        private final String mType;

        @Nonnull
        private final String mSessionId;

        @Nonnull
        private final String mStreamId;

        @Nonnull
        private final String mAdReportingAgency;

        @Nonnull
        private final String mUrl;


        private AdId(@Nonnull final String type, @Nonnull final String sessionId, @Nonnull final String streamId,
                     @Nonnull final String adReportingAgency, @Nonnull final String url) {

            mType = (Preconditions.checkNotNull(type, "type"));
            mSessionId = (Preconditions.checkNotNull(sessionId, "sessionId"));
            mStreamId = Preconditions.checkNotNull(streamId, "streamId");
            mAdReportingAgency = Preconditions.checkNotNull(adReportingAgency, "adReportingAgency");
            mUrl = Preconditions.checkNotNull(url, "url");
        }

        @Nonnull
        public String getAdReportingAgency() {
            return mAdReportingAgency;
        }

        @Nonnull
        public String getUrl() {
            return mUrl;
        }

        @Nonnull
        public String get_type() {
            return mType;
        }

        @Nonnull
        public String getSessionId() {
            return mSessionId;
        }

        @Nonnull
        public String getStreamId() {
            return mStreamId;
        }
    }
}
