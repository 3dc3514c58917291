/*
 * One tracking event, made of its beacon URLs, an event type, a start time and a duration in
 * seconds. Jackson fills it through Builder using the same-named methods. The "startTime" string
 * goes through convertStartTimeToMilliseconds into milliseconds. The duration stays as seconds and
 * is not converted. Missing properties leave numbers at 0 and references at null.
 */
package com.amazon.avod.ads.api.livetracking;

import com.amazon.avod.ads.parser.parsers.TimeParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.annotations.VisibleForTesting;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = TrackingEvents.Builder.class)
public class TrackingEvents {

    /**
     * Shared with the builder rather than copied; null when "beaconUrls" is absent.
     */
    private final List<BeaconUrls> mBeaconUrls;
    private final double mDurationInSeconds;
    private final String mEventType;
    private final long mStartTimeInMilliseconds;

    @Nullable
    public List<BeaconUrls> getBeaconUrls() {
        return mBeaconUrls;
    }

    public double getDurationInSeconds() {
        return mDurationInSeconds;
    }

    @Nullable
    public String getEventType() {
        return mEventType;
    }

    public long getStartTimeInMilliseconds() {
        return mStartTimeInMilliseconds;
    }

    private TrackingEvents(final Builder builder) {
        mBeaconUrls = builder.mBeaconUrls;
        mDurationInSeconds = builder.mDurationInSeconds;
        mEventType = builder.mEventType;
        mStartTimeInMilliseconds = builder.mStartTimeInMilliseconds;
    }

    /**
     * Builder for {@link TrackingEvents}
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private List<BeaconUrls> mBeaconUrls;
        private double mDurationInSeconds;
        private String mEventType;
        private long mStartTimeInMilliseconds;

        @Nonnull
        public Builder beaconUrls(@Nullable final List<BeaconUrls> beaconUrls) {
            mBeaconUrls = beaconUrls;
            return this;
        }

        @Nonnull
        public Builder durationInSeconds(final double durationInSeconds) {
            mDurationInSeconds = durationInSeconds;
            return this;
        }

        /**
         * Delegates to convertStartTimeToMilliseconds so tests can call or override the conversion
         * on its own.
         */
        @Nonnull
        public Builder startTime(@Nonnull final String startTime) {
            mStartTimeInMilliseconds = convertStartTimeToMilliseconds(startTime);
            return this;
        }

        /**
         * Package-private so tests in the same package can reach it; it wraps
         * TimeParser.parseDurationToMilliseconds unchanged.
         */
        @VisibleForTesting
        long convertStartTimeToMilliseconds(@Nonnull final String startTime) {
            return TimeParser.parseDurationToMilliseconds(startTime);
        }

        /**
         * Null is allowed, so getEventType returns null when the JSON has no eventType.
         */
        @Nonnull
        public Builder eventType(@Nullable final String eventType) {
            mEventType = eventType;
            return this;
        }

        /**
         * Performs no validation; any combination of set and unset fields is accepted.
         */
        @Nonnull
        public TrackingEvents build() {
            return new TrackingEvents(this);
        }
    } //end Builder

}
