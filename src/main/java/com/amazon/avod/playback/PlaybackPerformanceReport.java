/*
 * Holds one immutable report of poor playback performance: a timestamp, a severity level, a reason
 * and free-text details. The constructor rejects null for each value before storing it, and the
 * getters return the stored values unchanged. The nested severity enum grades problems in four
 * levels, from none to unwatchable, and each level carries a fixed human-readable description.
 */
package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Class used to notify poor performance related information from PlaybackEngine.
 */
public class PlaybackPerformanceReport {

    private final TimeSpan mTimeStamp;
    private final PlaybackPerformanceSeverity mSeverity;
    private final String mReason;
    private final String mDetails;

    public PlaybackPerformanceReport(
            @Nonnull final TimeSpan timeStamp,
            @Nonnull final PlaybackPerformanceSeverity severity,
            @Nonnull final String reason,
            @Nonnull final String details) {
        // Each check throws NullPointerException before any field is set, so a built report never
        // holds null and the @Nonnull getters keep their promise.
        Preconditions.checkNotNull(timeStamp);
        Preconditions.checkNotNull(severity);
        Preconditions.checkNotNull(reason);
        Preconditions.checkNotNull(details);

        mTimeStamp = timeStamp;
        mSeverity = severity;
        mReason = reason;
        mDetails = details;
    }

    @Nonnull
    public String getDetails() {
        return mDetails;
    }

    @Nonnull
    public String getReason() {
        return mReason;
    }

    @Nonnull
    public PlaybackPerformanceSeverity getSeverity() {
        return mSeverity;
    }

    @Nonnull
    public TimeSpan getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Enum representing different severity of errors that could cause the playback performance to be poor.
     */
    public enum PlaybackPerformanceSeverity {
        /**
         * Constants are declared from mildest to worst, so ordinal() and compareTo() rank them
         * NONE < MINOR < MAJOR < CRITICAL; inserting a new level changes that ranking.
         */
        NONE("No performance problems."),
        MINOR("Minor performance problems - few dropped frame or small intra-frame delays. "
            + "These are usually not noticeable by the user."),
        MAJOR("Major performance problems - a number of dropped frames, intra-frame delays, minor audio distortions, "
            + "clicks and possible audio and video synchronization issues. These are clearly noticeable by the user."),
        CRITICAL("Critical performance problems - the content has constant dropped frames, large intra-frame delays, "
            + "audio and video synchronization issues. The playback is not watchable.");

        private final String mDescription;

        PlaybackPerformanceSeverity(final String description) {
            mDescription = description;
        }

        /**
         * Returns the text fixed for this constant, for example the MINOR text that says such
         * problems usually go unnoticed.
         */
        public String getDescription() {
            return mDescription;
        }
    }
}
