/*
 * Models one ad in the live ad tracking JSON. Jackson builds it through Builder, whose method
 * names are the JSON keys because the builder prefix is empty: adId, startTime, duration,
 * trackingEvents and adExtensions. startTime and duration arrive as duration text and are
 * converted to milliseconds by TimeParser while the builder is being filled. The two lists are
 * kept as given and may be null.
 */
package com.amazon.avod.ads.api.livetracking;

import com.amazon.avod.ads.parser.parsers.TimeParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One ad of an {@link Avails} entry of the live ad tracking data: its id, its timing, and its
 * tracking events and extensions. Start time and duration arrive as ISO-8601 text and are parsed
 * to milliseconds. Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Ads.Builder.class)
public class Ads {
    private final String mAdId;
    private final long mStartTimeInMilliseconds;
    private final long mDurationInMilliseconds;
    private final List<TrackingEvents> mTrackingEvents;
    /**
     * Filled from the JSON key "adExtensions", since that is the builder method's name.
     */
    private final List<Extension> mExtensions;

    private Ads(@Nonnull final Builder builder) {
        mAdId = builder.mAdId;
        mStartTimeInMilliseconds = builder.mStartTimeInMilliseconds;
        // Is 0 when the JSON has no "duration" key, because the builder field is never set in that
        // case.
        mDurationInMilliseconds = builder.mDurationInMilliseconds;
        mTrackingEvents = builder.mTrackingEvents;
        mExtensions = builder.mExtensions;
    }

    @Nullable
    public String getAdId() {
        return mAdId;
    }

    public long getStartTimeInMilliseconds() {
        return mStartTimeInMilliseconds;
    }

    public long getDurationInMilliseconds() {
        return mDurationInMilliseconds;
    }

    /**
     * @return the tracking events, or null when the JSON has none
     */
    @Nullable
    public List<TrackingEvents> getTrackingEvents() {
        return mTrackingEvents;
    }

    /**
     * @return the extensions, or null when the JSON has none
     */
    @Nullable
    public List<Extension> getExtensions() {
        return mExtensions;
    }

    /**
     * Builder for {@link Ads}
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * The builder fields start as null or 0. A key that appears twice in the JSON calls its
         * method twice, and the last value wins.
         */
        private String mAdId;
        private long mStartTimeInMilliseconds;
        private long mDurationInMilliseconds;
        private List<TrackingEvents> mTrackingEvents;
        private List<Extension> mExtensions;

        @Nonnull
        public Builder adId(@Nullable final String adId) {
            mAdId = adId;
            return this;
        }

        @Nonnull
        public Builder startTime(@Nonnull final String startTime) {
            // The whole conversion happens here, as Jackson reads the key. Whatever TimeParser
            // does with text it cannot read happens while the JSON is being deserialised.
            mStartTimeInMilliseconds = TimeParser.parseDurationToMilliseconds(startTime);
            return this;
        }

        @Nonnull
        public Builder duration(@Nonnull final String duration) {
            // Uses the same conversion as startTime, so both values are milliseconds measured on
            // the same scale.
            mDurationInMilliseconds = TimeParser.parseDurationToMilliseconds(duration);
            return this;
        }

        @Nonnull
        public Builder trackingEvents(@Nullable final List<TrackingEvents> trackingEvents) {
            mTrackingEvents = trackingEvents;
            return this;
        }

        @Nonnull
        public Builder adExtensions(@Nullable final List<Extension> extensions) {
            mExtensions = extensions;
            return this;
        }

        @Nonnull
        public Ads build() {
            return new Ads(this);
        }
    }
}
