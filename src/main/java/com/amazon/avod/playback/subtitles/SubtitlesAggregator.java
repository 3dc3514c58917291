package com.amazon.avod.playback.subtitles;

import com.amazon.avod.playback.player.VideoPlaybackTimeline;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Aggregator class for collecting qos metrics related to subtitle submission.
 */
public class SubtitlesAggregator {

    private VideoPlaybackTimeline mVideoPlaybackTimeline;

    /**
     * Package-visible counters. reset() zeroes them all and nulls the timeline, so initialize()
     * must follow a reset before any record call.
     */
    long mSuccessfullySubmittedSubtitleSamplesCount;
    long mDroppedSubtitleSamplesCount;
    long mStartTimeInNanos;
    long mEndTimeInNanos;
    long mStartDownloadCount;
    long mStopDownloadCount;

    /**
     * Tracks information about the latest stream being downloaded.
     * @param videoPlaybackTimeline VideoPlaybackTimeline.
     */
    public void initialize(@Nonnull final VideoPlaybackTimeline videoPlaybackTimeline)  {
        mVideoPlaybackTimeline = Preconditions.checkNotNull(videoPlaybackTimeline, "videoPlaybackTimeline");
    }

    /**
     * Save the start time of subtitle stream download.
     */
    public void recordStartTimeInNanos() {
        // Needs a timeline set by initialize() or setVideoPlaybackTimeline(). After reset() this
        // throws NullPointerException. Each call overwrites the time and adds one start.
        mStartTimeInNanos = mVideoPlaybackTimeline.getCurrentPlayTimeInNanos();
        mStartDownloadCount++;
    }

    /**
     * Save the end time of subtitle stream download.
     */
    public void recordEndTimeInNanos() {
        // Like the start record, the latest call wins for the time, while every call adds to the
        // stop count.
        mEndTimeInNanos = mVideoPlaybackTimeline.getCurrentPlayTimeInNanos();
        mStopDownloadCount++;
    }

    /**
     * Increases count of sent samples.
     */
    public void incrementSuccessfulSubmittedSubtitleCount() {
        mSuccessfullySubmittedSubtitleSamplesCount++;
    }

    /**
     * Increases count of dropped samples.
     */
    public void incrementDroppedSubtitleSampleCount() {
        mDroppedSubtitleSamplesCount++;
    }

    /**
     * Resets internal references and primitive field values.
     */
    public void reset() {
        mVideoPlaybackTimeline = null;
        mSuccessfullySubmittedSubtitleSamplesCount = 0L;
        mDroppedSubtitleSamplesCount = 0L;
        mStartTimeInNanos = 0L;
        mEndTimeInNanos = 0L;
        mStartDownloadCount = 0L;
        mStopDownloadCount = 0L;
    }

    /**
     * Gets the QoS summary with metrics like:
     * Subtitle download start time in nanoseconds
     * Subtitle download end time in nanoseconds
     * Number of caption starts invoked
     * Number of caption stops invoked
     * Number of successfully submitted samples
     * Number of dropped samples
     * Percentage of dropped samples.
     *
     * @return String containing all aggregated data.
     */
    public String getQosSummary() {
        // This guard also keeps the percentage denominator above zero. Dropped samples with no
        // successful one still give no summary.
        if (mSuccessfullySubmittedSubtitleSamplesCount == 0) {
            return "No data - No samples successfully submitted.";
        }
        // Dropped percentage = dropped / (submitted + dropped) * 100. For example, 3 dropped and
        // 97 submitted gives "3.00". Locale.US keeps "." as the separator.
        return String.format(Locale.US,
                "Subtitle download start time in nanoseconds: %s|"
                + "Subtitle download end time in nanoseconds: %s|"
                + "Number of caption starts invoked: %s|"
                + "Number of caption stops invoked: %s|"
                + "Number of successfully submitted samples: %s|"
                + "Number of dropped samples: %s|"
                + "Percentage of dropped samples: %s",
                mStartTimeInNanos,
                mEndTimeInNanos,
                mStartDownloadCount,
                mStopDownloadCount,
                mSuccessfullySubmittedSubtitleSamplesCount,
                mDroppedSubtitleSamplesCount,
                String.format(Locale.US,
                        "%.2f", ((float)mDroppedSubtitleSamplesCount / (mSuccessfullySubmittedSubtitleSamplesCount +
                        mDroppedSubtitleSamplesCount)) * 100
                )
        );
    }

    /**
     * Unlike initialize() after reset(), this swaps the timeline and leaves all counters as they
     * are.
     */
    void setVideoPlaybackTimeline(@Nonnull final VideoPlaybackTimeline videoPlaybackTimeline) {
        mVideoPlaybackTimeline = Preconditions.checkNotNull(videoPlaybackTimeline, "videoPlaybackTimeline");
    }
}
