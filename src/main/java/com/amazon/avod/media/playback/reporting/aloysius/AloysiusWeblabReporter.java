/*
 * Turns the weblab treatments for the current device family into media events. Each produce() call
 * reads the weblab map and adds one Weblab event per entry to the queue, holding the weblab name
 * and its current treatment value. A flag set after the first pass, together with a
 * once-per-session setting, decides whether later calls report again.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.experiments.MobileWeblab;
import com.amazon.avod.experiments.PlaybackWeblabs;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.events.MediaEventProducer;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The aloysius weblab event reporter.
 * This class is responsible for creating and posting the Weblab event with it's current
 * treatment information
 */
public class AloysiusWeblabReporter implements MediaEventProducer {
    @Nonnull
    private final MediaEventQueue mMediaEventQueue;

    /**
     * Read once at construction. When false, every produce() call reports the full weblab set
     * again.
     */
    private final boolean mSendEventOncePerSession;
    /**
     * Becomes true after the first produce() pass, even if the map was empty. Nothing here clears
     * it, and terminate() leaves it set, so it lasts as long as this instance.
     */
    private boolean mWeblabEventSent;

    /**
     * Creates a new AloysiusWeblabReporter instance.
     *
     * @param mediaEventQueue The MediaEventQueue to add events to
     */
    public AloysiusWeblabReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        // Takes the once-per-session setting from the shared Aloysius config at construction, so
        // later config changes do not affect this instance.
        this(mediaEventQueue, AloysiusConfig.getInstance().sendWeblabEventOncePerSession());
    }

    /**
     * Package-private so callers in this package can pass the flag directly instead of reading the
     * config.
     */
    AloysiusWeblabReporter(@Nonnull final MediaEventQueue mediaEventQueue, final boolean sendEventOncePerSession) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mSendEventOncePerSession = sendEventOncePerSession;
    }

    /**
     * Produces and adds one or more media events.
     */
    @Override
    public void produce() {
        // Both flags must be set to skip. For example, a second call with sendEventOncePerSession
        // false still reports.
        if (mWeblabEventSent && mSendEventOncePerSession) {
            return;
        }

        final Map<String, MobileWeblab> currentWeblabResultsMap = PlaybackWeblabs.getPlaybackWeblabsForCurrentDeviceFamily();
        for(final MobileWeblab weblab : currentWeblabResultsMap.values()) {
            PlayerDLog.devf("AloysiusWeblabReporter reporting weblab %s = %s", weblab.getName(), weblab.getCurrentTreatment());
            final MediaEvent mediaEvent = createMediaEvent(weblab.getName(), weblab.getCurrentTreatment().getValue());
            mMediaEventQueue.add(mediaEvent);
        }
        // Set after the loop, so an empty map still counts as sent. With once-per-session on,
        // weblabs that appear later in the session are then never reported.
        mWeblabEventSent = true;
    }

    /**
     * Checks both arguments for null before building, so events made here always carry a real name
     * and treatment.
     */
    MediaEvent createMediaEvent(@Nonnull final String name, @Nonnull final String treatment) {
        Preconditions.checkNotNull(name, "name");
        Preconditions.checkNotNull(treatment, "treatment");
        final WeblabMediaEvent.Builder weblabEventBuilder = new WeblabMediaEvent.Builder();
        return weblabEventBuilder.name(name).treatment(treatment).build();
    }

    @Override
    public void initialize() {
        //NO-OP
    }

    @Override
    public void terminate() {
        //NO-OP
    }

    /**
     * WeblabMediaEvent, to be consumed by Aloysius
     */
    static class WeblabMediaEvent implements MediaEvent {

        @Nullable
        private final String mName;
        @Nullable
        private final String mTreatment;

        /**
         * Copies the builder's fields as they are. Unset builder fields become null here.
         */
        private WeblabMediaEvent(@Nonnull final Builder builder) {
            Preconditions.checkNotNull(builder, "builder");
            mName = builder.mName;
            mTreatment = builder.mTreatment;
        }

        /**
         * Get the Weblab name
         * @return the Weblab name
         */
        @Nonnull
        public String getName() {
            // Maps a null name to an empty string, so callers of the getter never see null.
            return mName != null ? mName : "";
        }

        /**
         * Get the Weblab Treatment
         * @return the weblab treatment
         */
        @Nonnull
        public String getTreatment() {
            return mTreatment != null ? mTreatment : "";
        }


        @Nonnull
        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Weblab;
        }

        /**
         * Has public fields and no checks. Only createMediaEvent above validates its input before
         * calling name() and treatment().
         */
        static class Builder {
            public String mName;
            public String mTreatment;

            public Builder name(final String name) {
                mName = name;
                return this;
            }

            public Builder treatment(final String treatment) {
                mTreatment = treatment;
                return this;
            }

            MediaEvent build() {
                return new WeblabMediaEvent(this);
            }
        }
    }
}
