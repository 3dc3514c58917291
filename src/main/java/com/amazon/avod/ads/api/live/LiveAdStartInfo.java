/*
 * Carries one live ad start event: the ad id, its start time and its duration, all in
 * milliseconds. Values are set through the Builder; any time not set stays 0 and an id not set
 * stays null.
 */
package com.amazon.avod.ads.api.live;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tuple type to send ad start events: the live ad's id, its start time and its duration.
 */
public class LiveAdStartInfo {
    private final String mLiveAdId;
    private final long mAdStartTimeInMilliseconds;
    private final long mAdDurationInMilliseconds;

    /**
     * Copies the builder's current values. Later changes to the builder do not reach an instance
     * that is already built.
     */
    private LiveAdStartInfo(@Nonnull final Builder builder) {
        mLiveAdId = builder.mLiveAdId;
        mAdStartTimeInMilliseconds = builder.mAdStartTimeInMilliseconds;
        mAdDurationInMilliseconds = builder.mAdDurationInMilliseconds;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getLiveAdId() {
        return mLiveAdId;
    }

    public long getAdStartTimeInMilliseconds() {
        return mAdStartTimeInMilliseconds;
    }

    public long getAdDurationInMilliseconds() {
        return mAdDurationInMilliseconds;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mLiveAdId", mLiveAdId)
                .add("mAdStartTimeInMilliseconds", mAdStartTimeInMilliseconds)
                .add("mAdDurationInMilliseconds", mAdDurationInMilliseconds)
                .toString();
    }

    /**
     * Builder for {@link LiveAdStartInfo}.
     */
    public static class Builder {
        private String mLiveAdId;
        /**
         * Defaults to 0 if adStartTimeInMilliseconds is never called. No check separates a real
         * zero from a value that was never set.
         */
        private long mAdStartTimeInMilliseconds;
        private long mAdDurationInMilliseconds;

        @Nonnull
        public Builder liveAdId(@Nullable final String liveAdId) {
            mLiveAdId = liveAdId;
            return this;
        }

        @Nonnull
        public Builder adStartTimeInMilliseconds(final long adStartTimeInMilliseconds) {
            mAdStartTimeInMilliseconds = adStartTimeInMilliseconds;
            return this;
        }

        @Nonnull
        public Builder adDurationInMilliseconds(final long adDurationInMilliseconds) {
            mAdDurationInMilliseconds = adDurationInMilliseconds;
            return this;
        }

        /**
         * No field is validated, and build() can be called repeatedly, each call giving a new
         * instance from the current values.
         */
        @Nonnull
        public LiveAdStartInfo build() {
            return new LiveAdStartInfo(this);
        }
    }
}
