package com.amazon.avod.userdownload;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.util.Preconditions2;

import javax.annotation.Nonnull;

/**
 * A supported progress milestone represents a discrete point of progress towards downloading the content.
 *
 * Unknown persisted values are mapped to {@link #NOT_READY_TO_WATCH}.
 */
public enum ProgressMilestone implements MetricParameter {
    /**
     * This download has not yet been downloaded to the point at which it can be used by playback.
     */
    NOT_READY_TO_WATCH(0, "Stub"),

    /**
     * This download has been downloaded to a point at which it can be used by playback.
     */
    READY_TO_WATCH(1, "RTW"),

    /**
     * This download has been downloaded to completion.
     */
    COMPLETED(2, "Done")
    ;

    /**
     * The integer value persisted for the progress milestone.
     *
     * This is explicitly stored instead of the ordinal so that reordering the enum does not change
     * the persisted values.
     */
    private final int mPersistenceValue;
    private final String mShortQosName;

    /**
     * Persistence values 0, 1 and 2 must stay unique, because fromNumericValue returns the first
     * match.
     */
    private ProgressMilestone(final int persistenceValue, @Nonnull final String shortQosName) {
        mPersistenceValue = persistenceValue;
        mShortQosName = shortQosName;
    }

    public int getNumericValue() {
        return mPersistenceValue;
    }

    /*
     * Short name used when reporting this milestone.
     */
    @Nonnull
    public String getShortQosName() {
        return mShortQosName;
    }

    /**
     * Prints the short QoS name, so READY_TO_WATCH shows as "RTW". Use name() for the constant's
     * name.
     */
    @Override
    public String toString() {
        return getShortQosName();
    }

    @Nonnull
    public static ProgressMilestone fromNumericValue(final int numericValue) {
        for (final ProgressMilestone milestone : values()) {
            if (milestone.getNumericValue() == numericValue) {
                return milestone;
            }
        }
        // An unknown stored value, such as 7, is flagged weakly rather than thrown. It is read as
        // NOT_READY_TO_WATCH, so that download is treated as not playable.
        Preconditions2.failWeakly("Invalid value %d; returning %s", numericValue, ProgressMilestone.NOT_READY_TO_WATCH);
        return ProgressMilestone.NOT_READY_TO_WATCH;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        return mShortQosName;
    }
}
