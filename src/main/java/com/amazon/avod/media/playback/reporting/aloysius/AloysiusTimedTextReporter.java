/*
 * Reports subtitle (timed text) setting changes as TimedText media events on a media event queue.
 * handleTimedTextEvent compares each incoming TimedTextChangedEvent with the last one it reported.
 * When they differ, it copies the enabled flag, language, type and subtype into an immutable event
 * built through a small builder, queues it with the current context, and remembers the incoming
 * event. initialize and terminate do nothing, so the remembered setting persists for the
 * reporter's whole lifetime.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent.AloysiusTimedTextSubtype;
import com.amazon.avod.playback.event.playback.TimedTextChangedEvent.AloysiusTimedTextType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AloysiusTimedTextReporter implements MediaEventReporter {

    @Nonnull
    private final MediaEventQueue mMediaEventQueue;
    /**
     * Stays null until setMediaEventContext is called, and handleTimedTextEvent passes it on as
     * is.
     */
    private MediaEventContext mMediaEventContext;

    /**
     * Starts null, so the first event is always reported: under the equals contract, a non-null
     * object never equals null.
     */
    @Nullable
    private TimedTextChangedEvent mLastTimedTextSettings = null;

    public AloysiusTimedTextReporter(final @Nonnull MediaEventQueue mediaEventQueue) {
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    }

    @Override
    public void initialize() { }

    @Override
    public void terminate() { }

    @Override
    public void setMediaEventContext(final @Nonnull MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Override
    public @Nullable MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(final @Nonnull MediaEvent mediaEvent, final @Nullable MediaEventContext mediaEventContext) {
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    public void handleTimedTextEvent(final @Nonnull TimedTextChangedEvent event) {
        Preconditions.checkNotNull(event, "event");

        // Only the immediately preceding report is compared, so the sequence A, B, A reports all
        // three, while A, A reports once.
        if (event.equals(mLastTimedTextSettings)) {
            //We have already reported this setting, simply ignore the call
            return;
        }

        final MediaEvent mediaEvent =
                createMediaEvent(event.isSubtitlesEnabled(),
                        event.getLanguageCode(),
                        event.getSubtitleType(),
                        event.getSubtitleSubtype());

        addMediaEvent(mediaEvent, mMediaEventContext);
        // The event is remembered only after it has been handed to the queue, so just a setting
        // that was actually queued suppresses later duplicates.
        mLastTimedTextSettings = event;
    }

    /**
     * Builds an event without deduplication or queuing, and carries null arguments into the event
     * unchanged.
     */
    public MediaEvent createMediaEvent(final boolean isEnabled, final @Nullable String language,
            final @Nullable AloysiusTimedTextType timedTextType,
            final @Nullable AloysiusTimedTextSubtype timedTextSubtype) {
        return new TimedTextEvent.Builder()
                .isEnabled(isEnabled)
                .language(language)
                .textType(timedTextType)
                .textSubtype(timedTextSubtype)
                .build();
    }

    static class TimedTextEvent implements MediaEvent {

        private final boolean mEnabled;

        @Nullable
        private final String mLanguage;

        @Nullable
        private final AloysiusTimedTextType mTextType;

        @Nullable
        private final AloysiusTimedTextSubtype mTextSubtype;


        /**
         * Copies the builder's current values, so later changes to the builder do not affect an
         * event already built.
         */
        private TimedTextEvent(final @Nonnull Builder builder) {
            Preconditions.checkNotNull(builder, "builder");
            mEnabled = builder.mEnabled;
            mLanguage = builder.mLanguage;
            mTextType = builder.mTextType;
            mTextSubtype = builder.mTextSubtype;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        @Nullable
        public String getLanguage() {
            return mLanguage;
        }

        @Nullable
        public AloysiusTimedTextType getTextType() {
            return mTextType;
        }

        @Nullable
        public AloysiusTimedTextSubtype getTextSubtype() {
            return mTextSubtype;
        }

        @Override
        public @Nonnull MediaEventType getMediaEventType() {
            return MediaEventType.TimedText;
        }

        /**
         * Unset fields keep Java defaults: enabled is false, and language, type and subtype are
         * null.
         */
        static class Builder {
            private boolean mEnabled;
            private String mLanguage;
            private AloysiusTimedTextType mTextType;
            private AloysiusTimedTextSubtype mTextSubtype;

            @Nonnull
            public Builder language(final @Nullable String language) {
                mLanguage = language;
                return this;
            }

            @Nonnull
            public Builder textType(final @Nullable AloysiusTimedTextType textType) {
                mTextType = textType;
                return this;
            }

            @Nonnull
            public Builder textSubtype(final @Nullable AloysiusTimedTextSubtype textSubtype) {
                mTextSubtype = textSubtype;
                return this;
            }

            public Builder isEnabled(final boolean isEnabled) {
                mEnabled = isEnabled;
                return this;
            }

            /**
             * Each call creates a new event from the builder's current values, so one builder can
             * produce several events.
             */
            MediaEvent build() {
                return new TimedTextEvent(this);
            }
        }
    }
}
