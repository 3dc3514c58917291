/*
 * Turns playback content changes into content media events and adds them to a shared
 * MediaEventQueue together with whatever MediaEventContext the reporter holds at that moment.
 * Callers pass either a structured Content description (feature, aux or ad, built from the nested
 * Content subclasses) or a plain content-type string. Each path builds an AloysiusContentEvent
 * through its Builder and ends in addMediaEvent. The context is set separately through
 * setMediaEventContext, so it must be set before reporting for events to carry it; events reported
 * earlier are queued with a null context. initialize and terminate do nothing here.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.event.PlaybackContentEvent;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Translates {@link PlaybackContentEvent}s into {@link MediaEvent}s to be sent to the destination
 * platform.
 */
public class AloysiusContentReporter implements MediaEventReporter {

    /**
     * Placeholder ID used by the String-taking overloads when the caller has no content ID, so
     * those paths never hand a null ID to the builder.
     */
    private static final String CONTENT_ID_NOT_FOUND = "Content ID not found";

    @Nonnull
    private final MediaEventQueue mMediaEventQueue;
    /**
     * Not final, and null until setMediaEventContext runs; it is read at the moment each event is
     * reported, so a later call to setMediaEventContext only affects events reported after it.
     */
    private MediaEventContext mMediaEventContext;

    /**
     * Constructs an instance of {@code AloysiusContentReporter}.
     *
     * @param mediaEventQueue Container for events to be reported
     */
    public AloysiusContentReporter(@Nonnull final MediaEventQueue mediaEventQueue) {
        // Failing here on a null queue means every later addMediaEvent has a queue to write to.
        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
    }

    @Override
    public void initialize() {
    }

    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        // Replaces any earlier context; a null argument throws NullPointerException instead of
        // clearing it, so this method can't reset the context to null.
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Nullable
    @Override
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable final MediaEventContext mediaEventContext) {
        // Only the event is null-checked; the context is passed through as is, so a null context
        // reaches the queue when none was set.
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaEventContext);
    }

    public void handlePlaybackContentEvent(@Nullable final String contentId, final long playhead,
            @Nonnull final AloysiusContentEvent.Content content) {
        // Sets the structured Content and leaves the content-type string null; for example, a null
        // contentId with a FeatureContent at playhead 5000 yields an event with the placeholder
        // ID, playhead 5000 and content of type Feature.
        final MediaEvent mediaEvent = new AloysiusContentEvent.Builder(contentId != null ? contentId : CONTENT_ID_NOT_FOUND)
                .playhead(playhead)
                .content(content)
                .build();

        addMediaEvent(mediaEvent, mMediaEventContext);
    }

    /**
     * Unpacks the playback event's ID, playhead and content type and hands them straight to
     * reportAloysiusContentEvent.
     */
    public void handlePlaybackContentEvent(@Nonnull final PlaybackContentEvent playbackContentEvent) {
        reportAloysiusContentEvent(playbackContentEvent.getContentId(), playbackContentEvent.getPlayhead(),
                playbackContentEvent.getContentType());
    }

    public void handlePlaybackContentEvent(@Nullable final String contentId, final long playhead,
            @Nonnull final String contentType) {
        // Swaps a null ID for the placeholder before delegating, because
        // reportAloysiusContentEvent expects a non-null ID.
        reportAloysiusContentEvent(contentId != null ? contentId : CONTENT_ID_NOT_FOUND, playhead, contentType);
    }

    private void reportAloysiusContentEvent(@Nonnull final String contentId, final long playhead,
                                         @Nullable final String contentType) {
        // This path sets only the content-type string and leaves the structured Content null, so
        // the two event shapes differ by which of those two fields is set.
        final MediaEvent mediaEvent = new AloysiusContentEvent.Builder(contentId)
                .playhead(playhead)
                .contentType(contentType)
                .build();

        addMediaEvent(mediaEvent, mMediaEventContext);
    }

    @Override
    public void terminate() {
    }

    /**
     * Content event to be reported to the destination platform.
     */
    public static class AloysiusContentEvent implements MediaEvent {

        @Nonnull
        private final String mContentId;

        @Nonnegative
        private final long mPlayhead;

        @Nullable
        private final String mContentType;

        @Nullable
        private final Content mContent;

        @Nonnull
        public String getContentId() {
            return mContentId;
        }

        @Nonnegative
        public long getPlayhead() {
            return mPlayhead;
        }

        @Nullable
        public String getContentType() {
            return mContentType;
        }

        @Nullable
        public Content getContent() {
            return mContent;
        }

        /**
         * Copies the builder's current values, so later builder calls don't alter an event already
         * built, and one builder can build several events.
         */
        private AloysiusContentEvent(@Nonnull final Builder builder) {
            Preconditions.checkNotNull(builder, "builder");

            mContentId = builder.mContentId;
            mPlayhead = builder.mPlayhead;
            mContentType = builder.mContentType;
            mContent = builder.mContent;
        }

        @Override
        public MediaEventType getMediaEventType() {
            return MediaEventType.Content;
        }

        /**
         * A builder of AloysiusContentEvent.
         */
        public static class Builder {
            /**
             * A builder made with the no-argument constructor keeps this initial ID unless
             * contentId is called.
             */
            @Nonnull
            private String mContentId = "";

            @Nonnegative
            private long mPlayhead;

            @Nullable
            private String mContentType;

            @Nullable
            private Content mContent;

            public Builder() {
            }

            public Builder(@Nonnull final String contentId) {
                mContentId = contentId;
            }

            /**
             * @throws NullPointerException
             *             If the given String is null
             */
            @Nonnull
            public Builder contentId(@Nonnull final String contentId) {
                // A null ID throws NullPointerException before the assignment, so the previous ID
                // is kept in that case.
                mContentId = Preconditions.checkNotNull(contentId, "ContentId");
                return this;
            }

            @Nonnull
            public Builder contentType(@Nullable final String contentType) {
                mContentType = contentType;
                return this;
            }

            @Nonnull
            public Builder playhead(final long playhead) {
                mPlayhead = playhead;
                return this;
            }

            @Nonnull
            public Builder content(@Nullable final Content content) {
                mContent = content;
                return this;
            }

            @Nonnull
            public MediaEvent build() {
                // The declared return type is the MediaEvent interface, so callers must cast to
                // reach the getters of AloysiusContentEvent.
                return new AloysiusContentEvent(this);
            }
        }

        /**
         * Base description of what is playing; its constructor is private, so the type is set only
         * by the nested subclasses, each fixing one ContentTypeEnum value.
         */
        public static class Content {

            @Nonnull
            private final PlaybackContentEvent.ContentTypeEnum mType;

            private Content(@Nonnull final PlaybackContentEvent.ContentTypeEnum type) {
                mType = type;
            }

            /**
             * Jackson serializes this getter under the key "_type" instead of the name derived
             * from the getter.
             */
            @JsonProperty("_type")
            @Nonnull
            public PlaybackContentEvent.ContentTypeEnum getType() {
                return mType;
            }
        }

        /**
         * Aux content records its subtype alongside the fixed Aux type.
         */
        public static class AuxContent extends Content {

            @Nonnull
            private final PlaybackContentEvent.AuxSubtype mSubtype;

            public AuxContent(@Nonnull final PlaybackContentEvent.AuxSubtype subtype) {
                super(PlaybackContentEvent.ContentTypeEnum.Aux);
                mSubtype = subtype;
            }

            @Nonnull
            public PlaybackContentEvent.AuxSubtype getSubtype() {
                return mSubtype;
            }
        }

        /**
         * Feature content carries no data beyond its fixed Feature type.
         */
        public static class FeatureContent extends Content {

            public FeatureContent() {
                super(PlaybackContentEvent.ContentTypeEnum.Feature);
            }
        }

        /**
         * Ad content fixes the Ad type; the subtype is marked non-null, while server, break type
         * and both position numbers may be null when unknown.
         */
        public static class AdContent extends Content {

            @Nonnull
            private final PlaybackContentEvent.AdSubtype mSubtype;

            @Nullable
            private final String mServer;

            @Nullable
            private final PlaybackContentEvent.AdBreakType mBreakType;

            /**
             * Boxed Integer so null can mean an unknown position without a sentinel number.
             */
            @Nullable
            private final Integer mBreakNumber;

            @Nullable
            private final Integer mAdNumberWithinBreak;

            public AdContent(@Nonnull final PlaybackContentEvent.AdSubtype subtype,
                             @Nullable final String server,
                             @Nullable final PlaybackContentEvent.AdBreakType breakType,
                             @Nullable final Integer breakNumber,
                             @Nullable final Integer adNumberWithinBreak) {
                super(PlaybackContentEvent.ContentTypeEnum.Ad);
                mSubtype = subtype;
                mServer = server;
                mBreakType = breakType;
                mBreakNumber = breakNumber;
                mAdNumberWithinBreak = adNumberWithinBreak;
            }

            @Nonnull
            public PlaybackContentEvent.AdSubtype getSubtype() {
                return mSubtype;
            }

            @Nullable
            public String getServer() {
                return mServer;
            }

            @Nullable
            public PlaybackContentEvent.AdBreakType getBreakType() {
                return mBreakType;
            }

            @Nullable
            public Integer getBreakNumber() {
                return mBreakNumber;
            }

            @Nullable
            public Integer getAdNumberWithinBreak() {
                return mAdNumberWithinBreak;
            }
        }
    }
}
