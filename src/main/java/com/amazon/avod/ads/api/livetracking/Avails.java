/*
 * Jackson builds this type through Builder. Because the prefix is empty, each JSON property name
 * calls the builder method of the same name: ads, durationInSeconds, startTimeInSeconds, availId,
 * duration and startTime. Unknown properties are ignored. Duration and start time can arrive both
 * as seconds numbers and as strings, and TimeParser converts the strings to milliseconds. The
 * getters expose only the millisecond values. Missing properties leave numbers at 0 and references
 * at null.
 */
package com.amazon.avod.ads.api.livetracking;

import com.amazon.avod.ads.parser.parsers.TimeParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Avails.Builder.class)
public class Avails {

    private final List<Ads> mAds;
    private final double mDurationInSeconds;
    private final double mStartTimeInSeconds;
    private final long mDurationInMilliseconds;
    private final long mStartTimeInMilliseconds;
    private final String mAvailId;

    @Nullable
    public List<Ads> getAds() {
        return mAds;
    }

    public long getDurationInMilliseconds() {
        return mDurationInMilliseconds;
    }

    public long getStartTimeInMilliseconds() {
        return mStartTimeInMilliseconds;
    }

    @Nullable
    public String getAvailId() {
        return mAvailId;
    }

    /**
     * Copies references only; the ads list is the same list object the builder was given.
     */
    private Avails(final Builder builder) {
        mAds = builder.mAds;
        mDurationInSeconds = builder.mDurationInSeconds;
        mStartTimeInSeconds = builder.mStartTimeInSeconds;
        mDurationInMilliseconds = builder.mDurationInMilliseconds;
        mStartTimeInMilliseconds = builder.mStartTimeInMilliseconds;
        mAvailId = builder.mAvailId;
    }

    /**
     * Builder for {@link Avails}
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private List<Ads> mAds;
        private double mDurationInSeconds;
        private double mStartTimeInSeconds;
        private String mAvailId;
        private long mDurationInMilliseconds;
        private long mStartTimeInMilliseconds;

        /**
         * Null is accepted, so getAds returns null when the JSON has no ads.
         */
        @Nonnull
        public Builder ads(@Nullable final List<Ads> ads) {
            mAds = ads;
            return this;
        }

        @Nonnull
        public Builder durationInSeconds(final double durationInSeconds) {
            mDurationInSeconds = durationInSeconds;
            return this;
        }

        @Nonnull
        public Builder startTimeInSeconds(final double startTimeInSeconds) {
            mStartTimeInSeconds = startTimeInSeconds;
            return this;
        }

        @Nonnull
        public Builder availId(@Nullable final String availId) {
            mAvailId = availId;
            return this;
        }

        /**
         * Parsed independently of durationInSeconds; when both appear, both are stored without
         * cross-checking, and when "duration" is absent the millisecond duration stays 0.
         */
        @Nonnull
        public Builder duration(@Nonnull final String duration) {
            mDurationInMilliseconds = TimeParser.parseDurationToMilliseconds(duration);
            return this;
        }

        /**
         * Same conversion as duration(); a missing "startTime" leaves getStartTimeInMilliseconds
         * at 0.
         */
        @Nonnull
        public Builder startTime(@Nonnull final String startTime) {
            mStartTimeInMilliseconds = TimeParser.parseDurationToMilliseconds(startTime);
            return this;
        }

        @Nonnull
        public Avails build() {
            return new Avails(this);
        }
    } //end Builder

}
