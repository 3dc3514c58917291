/*
 * Holds one ad start notification as an immutable id, positive duration in milliseconds and
 * optional sequence number, mapped to JSON fields id, duration and adStartSeq; unknown fields are
 * ignored and nulls omitted when written.
 */
package com.amazon.avod.playback.sye.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Java object representation of an Ad Start Notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SyeAdStartModel {
    private final String mId;
    private final long mDurationInMilliseconds;
    /**
     * Boxed so an absent adStartSeq stays null; the two-argument constructor always leaves it
     * null.
     */
    private final Long mAdStartSeq;

    public SyeAdStartModel(@Nonnull final String id,
                           final long durationInMilliseconds) {
        this(id, durationInMilliseconds, null);
    }

    public SyeAdStartModel(@JsonProperty("id") @Nonnull final String id,
                           @JsonProperty("duration") final long durationInMilliseconds,
                           @JsonProperty("adStartSeq") @Nullable final Long adStartSeq) {
        mId = Preconditions.checkNotNull(id, "id can't be null");
        // Rejects zero or negative durations with an IllegalArgumentException, so every instance
        // has a duration of at least 1 ms.
        Preconditions.checkArgument(durationInMilliseconds > 0, "duration must greater than 0, provided value %d", durationInMilliseconds);
        mDurationInMilliseconds = durationInMilliseconds;
        mAdStartSeq = adStartSeq;
    }

    public String getId() {
        return mId;
    }

    /**
     * Keeps the serialized name as duration, matching the constructor's parameter name rather than
     * the getter's.
     */
    @JsonProperty("duration")
    public long getDurationInMilliseconds() {
        return mDurationInMilliseconds;
    }

    public Long getAdStartSeq() {
        return mAdStartSeq;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof SyeAdStartModel)) {
            return false;
        }

        final SyeAdStartModel that = (SyeAdStartModel) o;
        // Duration is compared first with == as a primitive; the sequence goes through
        // Objects.equals because it may be null.
        return this.getDurationInMilliseconds() == that.getDurationInMilliseconds() &&
                this.getId().equals(that.getId()) &&
                Objects.equals(this.getAdStartSeq(), that.getAdStartSeq());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getDurationInMilliseconds(), getAdStartSeq());
    }
}
