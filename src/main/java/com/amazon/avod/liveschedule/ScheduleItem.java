/*
 * Holds the data for one schedule slot in final fields: an optional decorated title and
 * restriction model, an optional title id, start and end dates, an optional DVR window, a nullable
 * time-shift policy and a live-event flag. The constructor null-checks every reference except the
 * time-shift policy. The getters return the stored values, except that the DVR window is converted
 * from seconds to milliseconds on each read. Equality and hashing use all eight fields, so two
 * items built from the same data compare equal.
 */
package com.amazon.avod.liveschedule;

import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playbackresource.CatalogTitleModel;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a group of related information pertaining to a single schedule item, includes the
 * CatalogTitleModel, the Start Time, End Time, and the DVR window available for that item.
 * 
 */
public class ScheduleItem {
    private final Optional<CatalogTitleModel> mTitleModel;
    private final Optional<ContentRestrictionDataModel> mContentRestrictionDataModel;
    private final Optional<String>            mTitleId;
    private final @Nonnull Date               mStartTime;
    private final @Nonnull Date               mEndTime;
    /**
     * Stored in seconds; getDVRWindowMillis converts it on each read, and toString shows it as a
     * time span.
     */
    private final Optional<Long>              mDVRWindowSeconds;
    /**
     * The only nullable reference; equals, hashCode and toString all accept a null value here.
     */
    private final ScheduleItemTimeShiftPolicy mTimeShiftPolicy;
    private final boolean                     mIsForLiveEvent;

    /**
     * Every argument except timeShiftPolicy must be non-null, otherwise a NullPointerException
     * naming that argument is thrown; a time-shift policy may be left null.
     */
    public ScheduleItem(@Nonnull final Optional<CatalogTitleModel> titleModel,
            @Nonnull final Optional<ContentRestrictionDataModel> contentRestrictionDataModel,
            @Nonnull final Optional<String> titleId,
            @Nonnull final Date startTime,
            @Nonnull final Date endTime,
            @Nonnull final Optional<Long> dvrWindowSec, @Nullable final ScheduleItemTimeShiftPolicy timeShiftPolicy,
            final boolean isForLiveEvent) {
        this.mTitleModel = Preconditions.checkNotNull(titleModel, "titleModel");
        this.mContentRestrictionDataModel = Preconditions.checkNotNull(contentRestrictionDataModel, "contentRestrictionDataModel");
        this.mTitleId = Preconditions.checkNotNull(titleId, "titleId");
        this.mStartTime = Preconditions.checkNotNull(startTime, "startTime");
        this.mEndTime = Preconditions.checkNotNull(endTime, "endTime");
        this.mDVRWindowSeconds = Preconditions.checkNotNull(dvrWindowSec, "dvrWindowSec");
        this.mTimeShiftPolicy = timeShiftPolicy;
        mIsForLiveEvent = isForLiveEvent;
    }

    /**
     * @return the {@link Optional} with information of the specific {@link CatalogTitleModel} for this
     *         schedule item
     */
    @Nonnull
    public Optional<CatalogTitleModel> getTitleModel() {
        return mTitleModel;
    }

    @Nonnull
    public Optional<ContentRestrictionDataModel> getRestrictionModel() {
        return mContentRestrictionDataModel;
    }

    /**
     * @return the {@link Optional} with the titleId of the specific {@link CatalogTitleModel} for this
     *         schedule item
     */
    @Nonnull
    public Optional<String> getTitleId() {
        return mTitleId;
    }

    /**
     * @return the {@link Date} marking the beginning of this schedule item
     */
    @Nonnull
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * @return the {@link Date} marking the ending time of this schedule item
     */
    @Nonnull
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * @return the number of milliseconds expected to be available for rewind functionality with the
     *         stream for this schedule item.
     */
    @Nonnull
    public Optional<Long> getDVRWindowMillis() {
        // Example: a stored window of 7200 seconds returns 7,200,000 milliseconds; an absent
        // window stays absent rather than becoming zero.
        return mDVRWindowSeconds.isPresent() ?
                Optional.of(TimeUnit.SECONDS.toMillis(mDVRWindowSeconds.get())) :
                Optional.<Long>absent();
    }

    public boolean isForLiveEvent() {
        return mIsForLiveEvent;
    }

    @Nullable
    public ScheduleItemTimeShiftPolicy getTimeShiftPolicy() {
        return mTimeShiftPolicy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // An absent DVR window is printed as a zero-length span, so in this output it reads the
        // same as a window of zero seconds.
        return MoreObjects.toStringHelper(this)
                .add("titleId", mTitleId.orNull())
                .add("titleModel", mTitleModel.orNull())
                .add("contentRestrictionDataModel", mContentRestrictionDataModel.orNull())
                .add("startTime", mStartTime)
                .add("endTime", mEndTime)
                .add("dvrWindowMillis", TimeSpan.fromMilliseconds(getDVRWindowMillis().or(0L)))
                .add("isForLiveEvent", mIsForLiveEvent)
                .add("timeShiftPolicy", mTimeShiftPolicy)
                .toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof also admits subclasses; every field is then compared, with Dates compared by
        // their millisecond value.
        if (!(obj instanceof ScheduleItem)) {
            return false;
        }

        final ScheduleItem that = (ScheduleItem) obj;
        return Objects.equal(mTitleModel, that.mTitleModel)
                && Objects.equal(mContentRestrictionDataModel, that.mContentRestrictionDataModel)
                && Objects.equal(mTitleId, that.mTitleId)
                && Objects.equal(mDVRWindowSeconds, that.mDVRWindowSeconds)
                && Objects.equal(mStartTime, that.mStartTime)
                && Objects.equal(mEndTime, that.mEndTime)
                && mIsForLiveEvent == that.mIsForLiveEvent
                && Objects.equal(mTimeShiftPolicy, that.mTimeShiftPolicy);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, which keeps the two consistent for
        // items used in hash sets and maps.
        return Objects.hashCode(
                mTitleModel,
                mContentRestrictionDataModel,
                mTitleId,
                mDVRWindowSeconds,
                mStartTime,
                mEndTime,
                mIsForLiveEvent,
                mTimeShiftPolicy);
    }
}
