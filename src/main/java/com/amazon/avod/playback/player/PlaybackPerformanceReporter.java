package com.amazon.avod.playback.player;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.support.RendererPerformanceData;
import com.amazon.avod.media.playback.support.RendererPerformanceEventListener;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackPerformanceReport.PlaybackPerformanceSeverity;
import com.amazon.avod.playback.event.playback.PlaybackPerformanceEvent;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The class used to decide if a poor performance reading should be reported
 *
 * <p><b>Usage</b><br />
 * Users simply need to register with this object with the renderer and that's it. This class will
 * take care of the rest. Logic for decisions on if any reporting is done can be adjusted by
 * changing the PlaybackPerformanceConfig and the thresholds/weights of the performance values.
 *
 */
public class PlaybackPerformanceReporter implements RendererPerformanceEventListener {
    /** List of samples arranged in ascending order by time */
    private final LinkedList<PerformanceSample> mSamples;

    /** Lock used to synchronize updates */
    private final Object mSync = new Object();

    /** The summed samples for calculating performance values*/
    private double mSamplesValue;

    /** Handles all configuration options */
    private final PlaybackPerformanceConfig mPlaybackPerformanceConfig;

    /** Event transport for posting playback performance events */
    private final PlaybackEventTransport mEventTransport;

    /**
     * Constructor taking an explicit configuration
     *
     * @param config configuration settings for the PlaybackPerformanceReporter
     * @param transport event transport object for reporting events
     */
    PlaybackPerformanceReporter(final PlaybackPerformanceConfig config,
                                final PlaybackEventTransport transport) {
        mPlaybackPerformanceConfig = config;
        mEventTransport = transport;
        mSamples = new LinkedList<>();
        mSamplesValue = 0;
    }

    /**
     * Constructor using the default PlaybackPerformanceConfig
     *
     * @param transport event transport object for reporting events
     */
    public PlaybackPerformanceReporter(final PlaybackEventTransport transport) {
        this(PlaybackPerformanceConfig.INSTANCE, transport);
    }

    /**
     * Used to reset the values for future analysis. Reset
     * is called when a new performance report is generated in order to avoid
     * spamming callers with the same alarm.
     */
    public void reset() {
        // The event handler calls reset while it already holds mSync. This works because Java
        // monitors are re-entrant.
        synchronized (mSync) {
            mSamples.clear();
            mSamplesValue = 0;
        }
    }

    @Override
    public void onLowPerformanceReported(@Nonnull final RendererPerformanceData rendererPerformanceData) {
        onLowPerformanceReported(rendererPerformanceData, TimeSpan.now());
    }

    void onLowPerformanceReported(@Nonnull final RendererPerformanceData rendererPerformanceData, final TimeSpan currentTime) {
        Preconditions.checkNotNull(rendererPerformanceData);

        synchronized (mSync) {

            PlaybackPerformanceSeverity perfSeverity = PlaybackPerformanceSeverity.NONE;
            String reasonShort = "";
            String reasonLong = "";
            TimeSpan perfAnalysisTimespan = mPlaybackPerformanceConfig.getPerformanceAnalysisWindow();
            TimeSpan oldestSampleInWindow = null;

            final float sampleValue = getSampleValue(rendererPerformanceData);
            // A zero weighted sum is dropped before any purge or storage, so it can neither add to
            // the window nor trigger a report.
            if (sampleValue == 0) {
                // Empty performance
                return;
            }

            // A single heavy sample is reported as CRITICAL on its own. It is not added to the
            // window, and stale samples are not purged on this path.
            if (sampleValue >= mPlaybackPerformanceConfig.getSinglePerfSampleThreshold()) {
                // Have a critical case, report it immediately
                perfSeverity = PlaybackPerformanceSeverity.CRITICAL;
                reasonShort = "Critical performance issue detected.";
                reasonLong = String.format(Locale.US, "%s Performance analysis window in milliseconds: %d",
                        perfSeverity.getDescription(), mPlaybackPerformanceConfig.getPerformanceSamplingFrequency().getTotalMilliseconds());
            } else {
                final PerformanceSample sample = new PerformanceSample(sampleValue, currentTime);

                // Clean up stale samples, need oldest sample so can check if reporting is allowed or not
                oldestSampleInWindow = purgeSamplesGetEarliest(perfAnalysisTimespan, currentTime);
                mSamples.add(sample);
                mSamplesValue += sample.getSampleValue();

                // Thresholds are tested from the highest down. With minor 10, major 20 and
                // critical 30, a summed value of 25 gives MAJOR.
                if (mSamplesValue >= mPlaybackPerformanceConfig.getMinorPerfThreshold()) {
                    if (mSamplesValue >= mPlaybackPerformanceConfig.getCriticalPerfThreshold()) {
                        perfSeverity = PlaybackPerformanceSeverity.CRITICAL;
                        reasonShort = "Critical performance issue detected during the performance analysis timespan.";
                    } else if (mSamplesValue >= mPlaybackPerformanceConfig.getMajorPerfThreshold()) {
                        perfSeverity = PlaybackPerformanceSeverity.MAJOR;
                        reasonShort = "Major performance issue detected during the performance analysis timespan.";
                    } else {
                        perfSeverity = PlaybackPerformanceSeverity.MINOR;
                        reasonShort = "Minor performance issue detected during the performance analysis timespan.";
                    }

                    reasonLong = String.format(Locale.US, "%s Performance analysis window in milliseconds: %d",
                            perfSeverity.getDescription(), perfAnalysisTimespan.getTotalMilliseconds());
                }
            }

            if (perfSeverity != PlaybackPerformanceSeverity.NONE) {
                // Check to see if reporting is allowed for this time window
                final TimeSpan reportWindow = TimeSpan.difference(
                        perfAnalysisTimespan,
                        mPlaybackPerformanceConfig.getPerformanceSamplingFrequency()
                );

                // A non-critical severity is posted only when the oldest retained sample is at
                // least reportWindow old. For example, oldest 2000 ms plus 9000 ms means posting
                // at 11000 ms or later. With no older sample, currentTime is used, which passes
                // only if reportWindow is zero or negative.
                if (perfSeverity == PlaybackPerformanceSeverity.CRITICAL ||
                        TimeSpan.add(oldestSampleInWindow == null ? currentTime : oldestSampleInWindow, reportWindow).lessThanEquals(currentTime)) {
                    // This clears every sample, including the one just added, so the next
                    // non-critical report needs a freshly filled window.
                    reset();
                    PlayerDLog.logf("Reporting performance %s degradation", perfSeverity);

                    final PlaybackPerformanceReport report = new PlaybackPerformanceReport(currentTime,
                            perfSeverity,
                            reasonShort,
                            reasonLong
                    );
                    mEventTransport.postEvent(new PlaybackPerformanceEvent(currentTime, report));
                }
            }
        }
    }

    /**
     * Method used to calculate the value of a sample
     *
     * @param rendererPerformanceData the rendering performance data containing the data point
     * @return the performance sample value
      */
    private float getSampleValue(@Nonnull final RendererPerformanceData rendererPerformanceData) {
        // This is a weighted sum of the seven renderer counters. For example, 3 source drops at
        // coefficient 2 plus 1 render drop at coefficient 5 gives 11.
        return rendererPerformanceData.getSourceDropNum() * mPlaybackPerformanceConfig.getSourceDropCoefficient() +
                rendererPerformanceData.getCodecDropNum() * mPlaybackPerformanceConfig.getCodecDropCoefficient() +
                rendererPerformanceData.getRenderDropNum() * mPlaybackPerformanceConfig.getRenderDropCoefficient() +
                rendererPerformanceData.getSourceTimeNum() * mPlaybackPerformanceConfig.getSourceTimeCoefficient() +
                rendererPerformanceData.getCodecTimeNum() * mPlaybackPerformanceConfig.getCodecTimeCoefficient() +
                rendererPerformanceData.getRenderTimeNum() * mPlaybackPerformanceConfig.getRenderTimeCoefficient() +
                rendererPerformanceData.getJitterNum() * mPlaybackPerformanceConfig.getJitterNumCoefficient();
    }

    /**
     * Method used to retrieve the earliest PerformanceSample within the time window. During retrieval
     * any samples that are outside of the analysis window are dropped and do
     * not count toward the samples value
     *
     * @param analysisWindow time range for determining whether or not the samples are still valid
     * @param currentTime current time to use for calculating the window
     * @return the timespan associated with the sample at it's creation
     */
    @Nullable
    private TimeSpan purgeSamplesGetEarliest(
            @Nonnull final TimeSpan analysisWindow,
            @Nonnull final TimeSpan currentTime) {
        // Samples are appended in time order, so the scan stops at the first sample still inside
        // the window. Each older sample is removed and subtracted from the running total.
        final Iterator<PerformanceSample> iterator = mSamples.iterator();
        while (iterator.hasNext()) {
            final PerformanceSample sample = iterator.next();
            // A sample exactly analysisWindow old still counts, because the comparison is
            // greaterThanEquals.
            if (TimeSpan.add(sample.getSampleTime(), analysisWindow).greaterThanEquals(currentTime)) {
                return sample.getSampleTime();
            } else {
                iterator.remove();
                mSamplesValue -= sample.getSampleValue();
            }
        }
        return null;
    }

    /**
     * Class used to store a performance sample
     */
    private static class PerformanceSample {
        private final float mSampleValue;
        private final TimeSpan mSampleTime;

        /**
         * Constructor for the PerformanceSample
         * @param sampleValue the performance value of the sample
         * @param sampleTime the time the sample was taken
         */
        public PerformanceSample(final float sampleValue, final TimeSpan sampleTime) {
            mSampleValue = sampleValue;
            mSampleTime = sampleTime;
        }

        public float getSampleValue() {
            return mSampleValue;
        }

        public TimeSpan getSampleTime() {
            return mSampleTime;
        }
    }
}
