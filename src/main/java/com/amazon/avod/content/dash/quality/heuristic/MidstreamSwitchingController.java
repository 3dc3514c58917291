/*
 * Periodically sorts recent network conditions into a cluster and, when the cluster changes,
 * applies that cluster's playback settings. Download samples come in through reportDownload and go
 * into a shared statistics store. A task that start() schedules turns the store's bandwidth and
 * latency means and deviations into a four-value feature vector and asks the classifier for a
 * label. On a new label it reconfigures the heuristics from merged settings, and it replaces the
 * max-bitrate clamp on midstream-switching components if that value changed. It then posts an
 * update event. shutdown() cancels the task and stops the executor.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.classifier.Classifier;
import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.classifier.NearestNeighborClassifier;
import com.amazon.avod.content.dash.quality.heuristic.continuousoptimization.distancemeasure.EuclideanDistance;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.quality.MidstreamSwitchingBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponent;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionComponentSet;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.event.playback.HeuristicTreatmentUpdateEvent;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is an audio-video controller that changes a playback setting to the best based on classifying the network
 * environment midstream. After the ML model runs, depending upon the network condition, the controller changes the
 * max bitrate to a model recommended value.
 */
public class MidstreamSwitchingController {
    /**
     * The convenience constructor reads the starting cluster label from the initial settings under
     * this key; if the key is absent, the null label is rejected by the main constructor's null
     * check.
     */
    private static final String CLUSTER_LABEL_KEY = "metadata_clusterLabel";
    private static final String LOG_TAG = "MidstreamSwitchingController";
    private final ContentSessionContext mContentSessionContext;
    private final Heuristics mHeuristics;
    private final ContentManagementEventBus mEventBus;
    private final HeuristicsConfigStore mHeuristicsConfigStore;
    private final NetworkStatisticsStore mNetworkStatisticsStore;
    private final Classifier mClassifier;
    @Nonnull
    private final StreamingBitrateSelectionComponentSet mStreamingBitrateSelectionComponentSet;
    private final QualityLevelClamperFactory mQualityLevelClamperFactory;
    /**
     * Settings applied most recently. It starts as the base map and is compared against on each
     * switch, so the clamp is rebuilt only when the max-bitrate value actually differs.
     */
    private Map<String, String> mCurrentPlaybackSettings;
    private final Map<String, String> mBasePlaybackSettings;
    /**
     * Label whose settings are active; a classification that returns this same label leads to no
     * change.
     */
    private String mCurrentClusterLabel;
    /**
     * Delay in milliseconds before the first classifier run.
     */
    private final int mSessionStartIntervalInMilliseconds;
    /**
     * Delay in milliseconds between the end of one run and the start of the next.
     */
    private final int mIntervalInMilliseconds;
    private final PlaybackSettingsMap mClusterSpecificPlaybackSettingsMap;
    private final ScheduledExecutorService mClassifierExecutorService;
    private final Runnable mClassifierRunnable;
    /**
     * Guards mUpdaterFuture and the executor so that scheduling and shutdown do not interleave.
     */
    private final Object mSchedulerMutex = new Object();
    /**
     * Handle of the periodic classifier task; null before start() schedules it and after
     * shutdown().
     */
    private ScheduledFuture<?> mUpdaterFuture;

    public MidstreamSwitchingController(@Nonnull final ContentSessionContext contentSessionContext,
                                        @Nonnull final StreamingBitrateSelectionComponentSet streamingBitrateSelectionComponentSet,
                                        @Nonnull final QualityLevelClamperFactory qualityLevelClamperFactory,
                                        @Nonnull final Heuristics heuristics,
                                        @Nonnull final HeuristicsConfigStore heuristicsConfigStore,
                                        @Nonnull final Classifier clusterClassifier,
                                        @Nonnull final Map<String, String> basePlaybackSettings,
                                        @Nonnull final ContinuousOptimizationConfigInterface config,
                                        @Nonnull final PlaybackSettingsMap clusterSpecificPlaybackSettingsMap,
                                        @Nonnull final String currentClusterLabel,
                                        @Nonnull final ContentManagementEventBus eventBus,
                                        @Nonnull final ScheduledExecutorService classifierExecutorService) {
        mStreamingBitrateSelectionComponentSet = Preconditions.checkNotNull(streamingBitrateSelectionComponentSet, "bitrateSelectionComponentSet");
        mQualityLevelClamperFactory = Preconditions.checkNotNull(qualityLevelClamperFactory, "qualityLevelClamperFactory");
        mContentSessionContext = Preconditions.checkNotNull(contentSessionContext, "context");
        mHeuristics = Preconditions.checkNotNull(heuristics, "heuristics");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mHeuristicsConfigStore = Preconditions.checkNotNull(heuristicsConfigStore, "heuristicsConfigStore");
        mNetworkStatisticsStore = new NetworkStatisticsStore(config.getFeatureComputation());
        mClassifier = Preconditions.checkNotNull(clusterClassifier, "classifier");
        // Both fields refer to the same map at first, so before any switch the bitrate comparison
        // sees the base value.
        mCurrentPlaybackSettings = basePlaybackSettings;
        mBasePlaybackSettings = basePlaybackSettings;
        mCurrentClusterLabel = Preconditions.checkNotNull(currentClusterLabel, "currentClusterLabel");
        mSessionStartIntervalInMilliseconds = config.getSessionStartIntervalInMilliseconds();
        mIntervalInMilliseconds = config.getIntervalInMillis();
        // This argument is not null-checked; start() treats a null or empty map as a reason not to
        // schedule anything.
        mClusterSpecificPlaybackSettingsMap = clusterSpecificPlaybackSettingsMap;
        mClassifierExecutorService = Preconditions.checkNotNull(classifierExecutorService, "classifierExecutorService");
        // Created once so that every scheduling uses the same Runnable.
        mClassifierRunnable = this::runClassifier;
    }

    public MidstreamSwitchingController(@Nonnull final ContentSessionContext contentSessionContext,
                                        @Nonnull final StreamingBitrateSelectionComponentSet streamingBitrateSelectionComponentSet,
                                        @Nonnull final QualityLevelClamperFactory qualityLevelClamperFactory,
                                        @Nonnull final Heuristics heuristics,
                                        @Nonnull final Map<String, String> initialPlaybackSettings,
                                        @Nonnull final ContinuousOptimizationConfigInterface config,
                                        @Nonnull final PlaybackSettingsMap clusterSpecificPlaybackSettingsMap,
                                        @Nonnull final ContentManagementEventBus eventBus) {
        // Builds a nearest-neighbour classifier over the configured cluster model's centroids and
        // feature weights using Euclidean distance. It also builds a one-thread executor and takes
        // the starting label from the initial settings.
        this(contentSessionContext, streamingBitrateSelectionComponentSet, qualityLevelClamperFactory, heuristics, contentSessionContext.getHeuristicsConfigStore(),
                new NearestNeighborClassifier(new EuclideanDistance(), config.getClusterModel().getCentroids(), config.getClusterModel().getFeatureWeights()),
                initialPlaybackSettings, config, clusterSpecificPlaybackSettingsMap, initialPlaybackSettings.get(CLUSTER_LABEL_KEY), eventBus,
                ScheduledExecutorBuilder.newBuilderFor(LOG_TAG)
                        .withFixedThreadPoolSize(1)
                        .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
                        .build());
    }

    /**
     * Start the controller to track the quality of the network and update the playback settings
     * accordingly.
     */
    public void start() {
        // If cluster-specific playback setting map is not present, do not schedule the continuous optimization task
        if (mBasePlaybackSettings != null && mClusterSpecificPlaybackSettingsMap != null && !mClusterSpecificPlaybackSettingsMap.isEmpty()) {
            // With fixed-delay scheduling, for example 5000 and 2000, the first run happens 5 s
            // after start and each later run begins 2 s after the previous one finishes.
            scheduleClassifierRun(mSessionStartIntervalInMilliseconds, mIntervalInMilliseconds);
        }
    }

    /**
     * Shut-down the classifier service associated with the controller.
     */
    public void shutdown() {
        synchronized (mSchedulerMutex) {
            if (mUpdaterFuture != null) {
                // Passing true interrupts a run that is in progress.
                mUpdaterFuture.cancel(true);
                mUpdaterFuture = null;
            }
            // Once the executor is shut down, any later scheduling attempt is rejected, and
            // scheduleClassifierRun only logs the rejection.
            mClassifierExecutorService.shutdownNow();
        }
    }

    /**
     * Record network stats for each segment download. This includes segment length in kilo-bits,
     * and the time needed for its download.
     * @param downloadLengthInBits the download size
     * @param downloadTimeInNanos  the time needed for completing the download
     */
    public void reportDownload(final long downloadLengthInBits, final long downloadTimeInNanos) {
        // Locked on the same store as getFeatureVector, so a sample is never added while the
        // statistics are being read.
        synchronized (mNetworkStatisticsStore) {
            double downloadLengthInKb = DataUnit.BITS.toKiloBits(downloadLengthInBits);
            // toMillis truncates, so 1,999,999 ns becomes 1 ms, and any download shorter than 1 ms
            // is recorded as 0 ms.
            double downloadTimeInMillis = TimeUnit.NANOSECONDS.toMillis(downloadTimeInNanos);
            mNetworkStatisticsStore.addSample((float) downloadLengthInKb, (float) downloadTimeInMillis);
        }
    }

    /**
     * @return Current network cluster label
     */
    public String getClusterLabel() { return mCurrentClusterLabel; }

    /**
     * Body of the periodic task; it runs on the executor thread.
     */
    private void runClassifier() {
        updatePlaybackSettingsIfNecessary();
    }

    /**
     * Determine the cluster where the current network stats belongs to, and update playback
     * settings accordingly
     */
    void updatePlaybackSettingsIfNecessary() {
        // Null means the store has no usable samples, and in that case this run changes nothing.
        final List<Double> featureList = getFeatureVector();
        if (featureList != null) {
            final String clusterLabel = mClassifier.classify(featureList);
            // A null label or a repeat of the current label is ignored, so settings are not
            // reapplied on every interval.
            if (clusterLabel != null && !clusterLabel.equals(mCurrentClusterLabel)) {
                Map<String,String> newPlaybackSettings = mClusterSpecificPlaybackSettingsMap.getSettingsMapByCluster(clusterLabel);
                if (newPlaybackSettings == null) {
                    // Fallback when the map has no entry for the label; the new label is still
                    // adopted below.
                    newPlaybackSettings = mBasePlaybackSettings;
                    PlayerDLog.logf(LOG_TAG + " Playback settings tailored for network cluster %s but use base playback settings", clusterLabel);
                }
                final HeuristicsConfig heuristicsConfig = mHeuristicsConfigStore.createMergedHeuristicsConfig(newPlaybackSettings);
                // The heuristics are reconfigured before the bitrate clamp, from the base settings
                // merged with the chosen map.
                mHeuristics.reconfigure(heuristicsConfig);
                // The clamp is updated only if the new settings carry the key and its value
                // differs. For example, a change from "3000" to "5000" rebuilds the clamp, while
                // "3000" again does not. If the key is absent, the existing clamp stays as it is.
                if (newPlaybackSettings.containsKey("filters_maxBitrateKbps") &&
                        !newPlaybackSettings.get("filters_maxBitrateKbps")
                        .equals(mCurrentPlaybackSettings.get("filters_maxBitrateKbps"))) {
                    updateMaxBitrate(newPlaybackSettings.get("filters_maxBitrateKbps"));
                }
                // Label and settings are recorded only after they have been applied, so the next
                // comparison uses what is in effect.
                mCurrentClusterLabel = clusterLabel;
                mCurrentPlaybackSettings = newPlaybackSettings;
                // Listeners receive the newly active settings together with the reconfigured
                // heuristics.
                mEventBus.postEvent(new HeuristicTreatmentUpdateEvent(mCurrentPlaybackSettings, mHeuristics));
                PlayerDLog.logf(LOG_TAG + " Playback settings tailored for network cluster %s", mCurrentClusterLabel);
            }
        }
    }

    private void scheduleClassifierRun(final int initialDelayIntervalInMillis,
                                       final int delayIntervalInMillis) {
        synchronized(mSchedulerMutex) {
            try {
                // A new periodic task is scheduled only if none exists or the previous one has
                // finished, which prevents duplicate runners.
                if (mUpdaterFuture == null || mUpdaterFuture.isDone()) {
                    mUpdaterFuture = mClassifierExecutorService.scheduleWithFixedDelay(mClassifierRunnable,
                            initialDelayIntervalInMillis, delayIntervalInMillis, TimeUnit.MILLISECONDS);
                }
            } catch (final RejectedExecutionException e) {
                // The rejection is logged and not rethrown, so start() after shutdown() does
                // nothing.
                PlayerDLog.warnf(LOG_TAG + " scheduling a classifier task on a halted executor, message: %s", e.getMessage());
            }
        }
    }

    // maintains statistics of download events until all samples are received, i.e., the download
    // event samples become staled, at which time, the method returns Null
    @Nullable
    private List<Double> getFeatureVector() {
        synchronized (mNetworkStatisticsStore) {
            // Converts Kbps to Mbps, so an average of 4500 Kbps becomes 4.5.
            double bandwidthMbpsAvg = mNetworkStatisticsStore.getBandwidthKbpsAvg() / 1000.0F;
            double bandwidthMbpsStd = mNetworkStatisticsStore.getBandwidthKbpsStd() / 1000.0F;
            double latencyAvgMs = mNetworkStatisticsStore.getLatencyMsAvg();
            double latencyStdMs = mNetworkStatisticsStore.getLatencyMsStd();
            // No event receives in the time window. Do not classify the sample.
            if (bandwidthMbpsAvg == 0.0 || latencyAvgMs == 0.0) {
                // A zero mean bandwidth or a zero mean latency means the window has no samples to
                // classify.
                return null;
            }
            PlayerDLog.devf(LOG_TAG + " avgBandwidthMbps %f, stdDevBandwidthMbps %f, avgLatencyMs %f, stdDevLatencyMs %f",
                    bandwidthMbpsAvg, bandwidthMbpsStd, latencyAvgMs, latencyStdMs);
            // The features are bandwidth in Mbps and latency in ms, and they are passed to the
            // classifier in this order.
            return Arrays.asList(bandwidthMbpsAvg, bandwidthMbpsStd, latencyAvgMs, latencyStdMs);
        }
    }

    private void updateMaxBitrate(final @Nonnull String maxBitrateKbpsOverride) {
        // A value that is not an integer throws NumberFormatException out of the periodic task. A
        // ScheduledExecutorService stops rescheduling a task whose run throws. At that point the
        // heuristics have already been reconfigured but the label has not been updated.
        final int maxBitrateKbps = Integer.parseInt(Objects.requireNonNull(maxBitrateKbpsOverride, "maxBitrateKbpsOverride should not be null!"));
        // One clamper is built from the session's manifest with the new maximum and is then shared
        // by every matching component.
        final QualityLevelClamper qualityLevelClamper = mQualityLevelClamperFactory.newServerConfigurableQualityLevelClamper(
                mContentSessionContext.getManifest(), maxBitrateKbps, 0);
        for (final StreamingBitrateSelectionComponent streamingBitRateSelectionComponent : mStreamingBitrateSelectionComponentSet.getComponents()) {
            // Only midstream-switching components receive the new clamp; all other components keep
            // their current behaviour.
            if (streamingBitRateSelectionComponent instanceof MidstreamSwitchingBitrateSelectionComponent) {
                final MidstreamSwitchingBitrateSelectionComponent midstreamSwitchingBitRateSelectionComponent =
                        (MidstreamSwitchingBitrateSelectionComponent)streamingBitRateSelectionComponent;
                midstreamSwitchingBitRateSelectionComponent.updateClamper(qualityLevelClamper);
            }
        }
    }
}
