/*
 * Reports audio track details as track media events on a shared media event queue. initialize
 * registers this object on the playback event bus so that its two subscriber methods receive
 * events, and terminate unregisters it. The first playback start event is reported once, guarded
 * by a flag. Every audio track change event is reported and also counted in a PMET metric by
 * content type. Both paths go through reportAudioTrackEvent, which converts format and codec to
 * reporting strings, converts the event timestamp to a millisecond playhead, and queues the event
 * with whatever media event context was last set.
 */
package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.events.MediaEventContext;
import com.amazon.avod.media.events.MediaEventQueue;
import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.media.events.model.MediaEvent;
import com.amazon.avod.playback.event.playback.AudioTrackChangeEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playbackclient.audiotrack.LiveLanguageTransformer;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.qos.reporter.TrackType;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Aloysius audio track event reporter.
 */
public class AloysiusAudioTrackReporter implements MediaEventReporter {

    /**
     * Receives every track event together with the current context.
     */
    private final MediaEventQueue mMediaEventQueue;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final PlaybackPmetMetricReporter mPmetMetricReporter;
    /**
     * Starts as null and is replaced on each setMediaEventContext call; events queued before the
     * first call carry a null context.
     */
    private MediaEventContext mMediaEventContext;
    private final LiveLanguageTransformer mLiveLanguageTransformer;
    /** This flag ensures only the first {@link PlaybackStartEvent} audio track is reported */
    private boolean mIsPlaybackStartProcessed;

    /**
     * Uses the shared singleton language transformer and PMET reporter.
     */
    public AloysiusAudioTrackReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                                      @Nonnull final PlaybackEventTransport playbackEventTransport) {
        this(mediaEventQueue, playbackEventTransport, LiveLanguageTransformer.getInstance(), PlaybackPmetMetricReporter.getInstance());
    }

    /**
     * Package-private so that callers can inject the language transformer and metric reporter
     * instead of the singletons.
     */
    AloysiusAudioTrackReporter(@Nonnull final MediaEventQueue mediaEventQueue,
                               @Nonnull final PlaybackEventTransport playbackEventTransport,
                               @Nonnull final LiveLanguageTransformer liveLanguageTransformer,
                               @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {

        mMediaEventQueue = Preconditions.checkNotNull(mediaEventQueue, "mediaEventQueue");
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mLiveLanguageTransformer = Preconditions.checkNotNull(liveLanguageTransformer, "liveLanguageTransformer");
        mPmetMetricReporter = Preconditions.checkNotNull(pmetMetricReporter, "pmetMetricReporter");
    }

    @Override
    public void initialize() {
        mPlaybackEventTransport.registerEventBusHandler(this);
    }

    @Override
    public void terminate() {
        mPlaybackEventTransport.unregisterEventBusHandler(this);
    }

    /**
     * The stored context is attached to every event reported after this call, including the first
     * playback start event if it has not yet arrived.
     */
    @Override
    public void setMediaEventContext(@Nonnull final MediaEventContext mediaEventContext) {
        mMediaEventContext = Preconditions.checkNotNull(mediaEventContext, "mediaEventContext");
    }

    @Override
    @Nullable
    public MediaEventContext getMediaEventContext() {
        return mMediaEventContext;
    }

    /**
     * The context may be null, for example when reportAudioTrackEvent runs before any context has
     * been set.
     */
    @Override
    public void addMediaEvent(@Nonnull final MediaEvent mediaEvent, @Nullable final MediaEventContext mediaeventContext) {
        mMediaEventQueue.add(Preconditions.checkNotNull(mediaEvent, "mediaEvent"), mediaeventContext);
    }

    /**
     * Receives every playback start event, but only the first one that reaches the flag check
     * produces a track event.
     */
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final PlaybackStartEvent playbackStartEvent) {
        // assume only 1 audio track per consumption id so extract the first audio track that gets processed
        synchronized (this) {
            // The check and the flag update share the lock, so two concurrent start events cannot
            // both report. The flag is set only after reporting succeeds, so if reporting throws,
            // the next start event tries again.
            if (!mIsPlaybackStartProcessed) {
                // Language falls back in order: metadata code, then the manifest code run through
                // the live language transformer, then null. For example, a null metadata code with
                // a manifest code present uses the transformer's result.
                String languageCode = playbackStartEvent.getMetadataLanguageCode();
                if (languageCode == null) {
                    final String manifestLanguageCode = playbackStartEvent.getManifestLanguageCode();
                    if (manifestLanguageCode != null) {
                        languageCode = mLiveLanguageTransformer.transformManifestCodeToLanguageCode(manifestLanguageCode);
                    }
                }
                reportAudioTrackEvent(
                        TrackType.Audio,
                        playbackStartEvent.getConsumptionId(),
                        playbackStartEvent.getAudioTrackId(),
                        languageCode,
                        AloysiusAudioFormat.translateFrom(playbackStartEvent.getAudioFormat()),
                        AloysiusAudioCodec.translateFrom(playbackStartEvent.getAudioCodec()),
                        playbackStartEvent.getEventTimeStamp());
                mIsPlaybackStartProcessed = true;
            }
        }
    }

    /**
     * Each change is reported with no de-duplication and no flag, unlike playback start. The PMET
     * metric is recorded after the event is queued.
     */
    @Subscribe
    public void handleAudioTrackChangeEvent(@Nonnull final AudioTrackChangeEvent audioTrackChangeEvent) {
        reportAudioTrackEvent(
                TrackType.Audio,
                audioTrackChangeEvent.getConsumptionId(),
                audioTrackChangeEvent.getAudioTrackId(),
                audioTrackChangeEvent.getLanguageCode(),
                AloysiusAudioFormat.translateFrom(audioTrackChangeEvent.getAudioFormat()),
                AloysiusAudioCodec.translateFrom(audioTrackChangeEvent.getAudioCodec()),
                audioTrackChangeEvent.getEventTimeStamp());
        mPmetMetricReporter.reportAudioTrackChangeEvent(audioTrackChangeEvent.getContentType());
    }

    /**
     * Both handlers pass TrackType.Audio. Every other argument may be null and is stored as is.
     */
    private void reportAudioTrackEvent(@Nonnull final TrackType type,
                                       @Nullable final String consumptionId,
                                       @Nullable final String audioTrackId,
                                       @Nullable final String languageCode,
                                       @Nullable final String format,
                                       @Nullable final String codec,
                                       @Nullable final TimeSpan timeSpan) {

        final AudioTrackEvent.Builder builder = new AudioTrackEvent.Builder();

        builder.trackType(type).consumptionId(consumptionId)
               .languageCode(languageCode).trackId(audioTrackId).format(format).codec(codec);
        // A null timestamp gives a null playhead; a 90-second timestamp gives 90000.
        builder.playhead((timeSpan != null) ? timeSpan.getTotalMilliseconds() : null);
        addMediaEvent(builder.build(), mMediaEventContext);
    }

    /**
     * Holds the strings that are reported for the supported audio formats.
     */
    public enum AloysiusAudioFormat {
        SURROUND("5.1 Surround"),
        IMMERSIVE("OB Immersive"),
        STEREO("Stereo");

        @Nonnull
        private final String expectedFormat;

        AloysiusAudioFormat(@Nonnull final String format) {
            this.expectedFormat = format;
        }

        @Nullable
        public static String translateFrom(@Nonnull final AudioFormat audioFormat) {
            // AC_3_5_1 maps to "5.1 Surround", AC_3_7_1 to "OB Immersive" and STEREO to "Stereo".
            // Any other format gives null, which leaves the track's format empty.
            switch (audioFormat) {
                case AC_3_5_1: {
                    return AloysiusAudioFormat.SURROUND.expectedFormat;
                }
                case AC_3_7_1: {
                    return AloysiusAudioFormat.IMMERSIVE.expectedFormat;
                }
                case STEREO: {
                    return AloysiusAudioFormat.STEREO.expectedFormat;
                }
                default: {
                    return null;
                }
            }
        }
    }

    public enum AloysiusAudioCodec {
        AACL("AAC_LC"),
        AACH("AAC_HE"),
        AACHv2("AAC_HE_V2"),
        EAC("EC3"),
        DOLBY("EC3_ATMOS");

        @Nonnull
        private final String expectedCodec;

        AloysiusAudioCodec(@Nonnull final String codec) {
            this.expectedCodec = codec;
        }

        @Nullable
        public static String translateFrom(@Nonnull final String codec) {
            // Looks up the stream type by its four-character code. An unrecognized code returns
            // null here before the switch, because switching on a null enum would throw
            // NullPointerException.
            AudioStreamType audioStreamType = AudioStreamType.Companion.fromFourCC(codec);
            if (audioStreamType == null) {
                return null;
            }
            // DDP maps to "EC3" and ATMOS maps to "EC3_ATMOS"; stream types not listed give null.
            switch (audioStreamType) {
                case AACL: {
                    return AloysiusAudioCodec.AACL.expectedCodec;
                }
                case AACH: {
                    return AloysiusAudioCodec.AACH.expectedCodec;
                }
                case AACHV2: {
                    return AloysiusAudioCodec.AACHv2.expectedCodec;
                }
                case DDP: {
                    return AloysiusAudioCodec.EAC.expectedCodec;
                }
                case ATMOS: {
                    return AloysiusAudioCodec.DOLBY.expectedCodec;
                }
                default: {
                    return null;
                }
            }
        }
    }

    /**
     * Immutable event pairing an optional millisecond playhead with one Track, reported under the
     * Track media event type.
     */
    static class AudioTrackEvent implements MediaEvent {

        @Nullable
        private final Long mPlayhead;
        @Nonnull
        private final Track mTrack;

        private AudioTrackEvent(Builder builder) {
            Preconditions.checkNotNull(builder, "builder");

            mPlayhead = builder.mPlayhead;
            mTrack = builder.mTrack;
        }

        @Nullable
        public Long getPlayhead() {
            return mPlayhead;
        }

        @Nonnull
        public Track getTrack() {
            return mTrack;
        }

        @Override
        @Nonnull
        public MediaEventType getMediaEventType() {
            return MediaEventType.Track;
        }

        /**
         * A builder for the {@code AudioTrackEvent} object
         */
        static class Builder {
            private Long mPlayhead;
            private String mConsumptionId;
            private String mLanguage;
            private String mTrackId;
            public String mFormat;
            public String mCodec;
            private TrackType mType;
            public Track mTrack;

            /**
             * Set the current playhead.
             *
             * @param playhead
             *         The current playhead.
             */
            public Builder playhead(@Nonnegative @Nullable final Long playhead) {
                // Only a negative value reaches checkArgument, which then always throws
                // IllegalArgumentException. A null value is accepted and stored.
                if (playhead != null && playhead < 0) {
                    Preconditions.checkArgument(playhead >= 0, "playhead must be non negative");
                }

                this.mPlayhead = playhead;
                return this;
            }

            /**
             * Related track type
             *
             * @param type
             */
            public Builder trackType(@Nonnull final TrackType type) {
                mType = Preconditions.checkNotNull(type, "type");
                return this;
            }

            /**
             * The related consumption id
             *
             * @param consumptionId
             */
            public Builder consumptionId(@Nullable final String consumptionId) {
                this.mConsumptionId = consumptionId;
                return this;
            }

            /**
             * The related language code
             *
             * @param language
             */
            public Builder languageCode(@Nullable final String language) {
                this.mLanguage = language;
                return this;
            }

            /**
             * The related track id
             *
             * @param trackId
             */
            public Builder trackId(@Nullable final String trackId) {
                this.mTrackId = trackId;
                return this;
            }

            public Builder format(@Nullable final String format) {
                this.mFormat = format;
                return this;
            }

            public Builder codec(@Nullable final String codec) {
                this.mCodec = codec;
                return this;
            }

            /**
             * Creates the Track from the fields set so far. If trackType was never called, the
             * Track constructor throws NullPointerException.
             */
            MediaEvent build() {
                mTrack = new Track(mType, mConsumptionId, mTrackId, mLanguage, mFormat, mCodec);
                return new AudioTrackEvent(this);
            }
        }

        /**
         * Immutable track description in which only the type is required; each other field may be
         * null.
         */
        static class Track {

            @Nonnull
            private final TrackType mType;

            /** A related consumption id */
            @Nullable
            private final String mConsumptionId;

            /** A related track id */
            @Nullable
            private final String mTrackId;

            /** The related language code */
            @Nullable
            private final String mLanguage;

            @Nullable
            private final String mFormat;

            @Nullable
            private final String mCodec;

            private Track(@Nonnull final TrackType type, @Nullable final String consumptionId, @Nullable final String trackId, @Nullable final String language, @Nullable final String format, @Nullable final String codec) {
                mType = Preconditions.checkNotNull(type, "type");
                mConsumptionId = consumptionId;
                mTrackId = trackId;
                mLanguage = language;
                mFormat = format;
                mCodec = codec;
            }

            @Nullable
            public String getConsumptionId() {
                return mConsumptionId;
            }

            /**
             * Jackson serializes this value under the key "_type" rather than "type".
             */
            @JsonProperty("_type")
            @Nonnull
            public TrackType getType() {
                return mType;
            }

            @Nullable
            public String getTrackId() {
                return mTrackId;
            }

            @Nullable
            public String getLanguage() {
                return mLanguage;
            }

            @Nullable
            public String getFormat() {
                return mFormat;
            }

            @Nullable
            public String getCodec() {
                return mCodec;
            }
        }
    }
}
