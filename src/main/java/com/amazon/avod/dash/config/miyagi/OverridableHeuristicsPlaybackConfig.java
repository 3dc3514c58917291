/*
 * Resolves the settings the DASH heuristics read for playback, buffering, auxiliary downloads,
 * audio selection, the classifier and dynamic bitrate capping. Each setting has a string key,
 * which is looked up in the maps handed to the base class. The second argument of each lookup
 * comes from one of the existing streaming, live, heuristic or classifier config objects. The
 * constructor does nearly all the work: it resolves each key once and stores the result in a final
 * field, so most getters return that snapshot unchanged. Only the three buffer-fullness getters
 * for playback start, whisper cache and resume look up their key again on every call.
 */
package com.amazon.avod.dash.config.miyagi;

import com.amazon.avod.content.dash.quality.heuristic.ClassifierType;
import com.amazon.avod.content.config.ClassifierConfig;
import com.amazon.avod.content.config.LiveStreamingPlaybackConfig;
import com.amazon.avod.content.config.QualityScoreCappingStrategy;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This config class is to be used with Miyagi where the playback
 * config can be overridden by user settings.
 */
class OverridableHeuristicsPlaybackConfig extends HeuristicsConfigBase implements HeuristicsPlaybackConfig {

    /**
     * Audio adaptation-set mode that turns on network-history-based selection. The comparison
     * ignores case, so a stored mode of "retention_low" also matches.
     */
    private static final String SERVER_SELECTION_MODE_NETWORK_HISTORY_BASED = "RETENTION_LOW";

    /**
     * Kept after construction because the three per-call buffer getters read their second
     * arguments from it. The live, heuristic and classifier configs are only read inside the
     * constructor and are not stored.
     */
    private final SmoothStreamingPlaybackConfig mSmoothStreamingPlaybackConfig;
    /**
     * Bitrate bounds are held in kbps, while their second arguments start out in bits in the
     * heuristic config.
     */
    private final int minBitrateKbps;
    private final int maxBitrateKbps;
    private final int mForwardBufferLengthSeconds;
    private final int mBackwardBufferLengthSeconds;
    private final int mDelayBehindLiveHeadSeconds;
    private final int mMaxAuxiliaryConcurrentRequests;
    private final int mMaxAuxiliaryRequestsCancellation;
    private final int mMinBandwidthToStartAuxiliaryDownloadKbps;
    private final int mMinBandwidthToMaintainAuxiliaryDownloadKbps;
    private final int mMinBufferFullnessToStartAuxiliaryDownloadSeconds;
    private final int mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds;
    /**
     * Holds the raw mode string. Callers only see whether it equals the network-history constant.
     */
    private final String mAudioAdaptationSetSelectionMode;
    private final String mHeuristicAlgorithmVOD;
    private final boolean mIsMidstreamSwitchingEnabled;
    private final String mHeuristicAlgorithmLive;
    private final int mAudioVideoDownloadSynchronizationThresholdSeconds;
    private final boolean mIsBidirectionalAudioVideoSynchronizationEnabled;
    private final ClassifierType mClassifierType;
    /**
     * The window size and alpha are held as boxed values and unboxed by their getters.
     */
    private final Integer mWindowSize;
    private final Float mAlpha;

    private final boolean mShouldEnableDynamicBitrateCapping;
    private final double mTargetPerceptualQualityScore;
    private final QualityScoreCappingStrategy mQualityScoreCappingStrategy;
    private final boolean mShouldUseDynamicFrontBufferInHeuristics;

    /**
     * Each row pairs an audio transfer-speed variation factor with a transfer-speed share. The
     * getter returns this same array reference, so callers share it with this config.
     */
    private final double[][] mAudioTransferSpeedVariationFactorToTransferSpeedSharePair;

    OverridableHeuristicsPlaybackConfig(@Nonnull final Map<String, String> overrideValues,
                                        @Nonnull final Map<String, String> fixedOverriddenValues,
                                        @Nonnull final Map<String, String> defaultValues,
                                        @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig,
                                        @Nonnull final LiveStreamingPlaybackConfig liveStreamingPlaybackConfig,
                                        @Nonnull final SmoothStreamingHeuristicConfig smoothStreamingHeuristicConfig,
                                        @Nonnull final ClassifierConfig classifierConfig) {
        // Must run first: every get*ConfigValue call below resolves its key against these three
        // maps. Each call passes the existing config's value as its second argument.
        super(overrideValues, fixedOverriddenValues, defaultValues);

        // Stored for getBufferFullnessForPlaybackStartSeconds,
        // getBufferLengthForWhisperCacheSeconds and getBufferFullnessForPlaybackResumeSeconds,
        // which call it again each time they run.
        mSmoothStreamingPlaybackConfig =  Preconditions.checkNotNull(smoothStreamingPlaybackConfig,
                "smoothStreamingHeuristicConfig");
        // The lowest and highest playable bitrates come in bits. They are converted to kilobits
        // and rounded to whole kbps before being passed as the second argument.
        minBitrateKbps = getIntegerConfigValue("filters_minBitrateKbps", Math.round(
                        DataUnit.BITS.toKiloBits(smoothStreamingHeuristicConfig.getLowestPlayableBitrate())));
        maxBitrateKbps = getIntegerConfigValue("filters_maxBitrateKbps", Math.round(
                        DataUnit.BITS.toKiloBits(smoothStreamingHeuristicConfig.getHighestPlayableBitrate())));
        mForwardBufferLengthSeconds = getIntegerConfigValue("buffer_forwardBufferLengthSeconds",
                        smoothStreamingPlaybackConfig.getStreamingFutureBufferSizeSeconds(null));
        mBackwardBufferLengthSeconds = getIntegerConfigValue("buffer_backwardBufferLengthSeconds",
                        smoothStreamingPlaybackConfig.getStreamingPastBufferSizeSeconds(null));
        // The live delay takes the live config's future buffer size as its second argument. There
        // is no separate live-head setting in that config.
        mDelayBehindLiveHeadSeconds = getIntegerConfigValue("buffer_delayBehindLiveHeadSeconds",
                liveStreamingPlaybackConfig.getLiveStreamingFutureBufferSizeSeconds(null));
        mMaxAuxiliaryConcurrentRequests = getIntegerConfigValue("auxiliaryDownload_maxAuxiliaryConcurrentRequests",
                smoothStreamingPlaybackConfig.getMaxAuxiliaryConcurrentRequests());
        mMaxAuxiliaryRequestsCancellation = getIntegerConfigValue("auxiliaryDownload_maxAuxiliaryRequestsCancellation",
                smoothStreamingPlaybackConfig.getMaxAuxiliaryRequestsCancellation());
        // The start and maintain thresholds use separate keys. Overriding one therefore leaves the
        // other resolving to its own value.
        mMinBandwidthToStartAuxiliaryDownloadKbps = getIntegerConfigValue(
                "auxiliaryDownload_minBandwidthToStartAuxiliaryDownloadKbps",
                smoothStreamingPlaybackConfig.getMinBandwidthToStartAuxiliaryDownloadKbps());
        mMinBandwidthToMaintainAuxiliaryDownloadKbps = getIntegerConfigValue(
                "auxiliaryDownload_minBandwidthToMaintainAuxiliaryDownloadKbps",
                smoothStreamingPlaybackConfig.getMinBandwidthToMaintainAuxiliaryDownloadKbps());
        mMinBufferFullnessToStartAuxiliaryDownloadSeconds = getIntegerConfigValue(
                "auxiliaryDownload_minBufferFullnessToStartAuxiliaryDownloadSeconds",
                smoothStreamingPlaybackConfig.getMinBufferFullnessToStartAuxiliaryDownloadSeconds());
        mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds = getIntegerConfigValue(
                "auxiliaryDownload_minBufferFullnessToMaintainAuxiliaryDownloadSeconds",
                smoothStreamingPlaybackConfig.getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds());
        // Read as a two-column table. The inline second argument has two rows: factor 0.0 with
        // share 0.1, and factor 1.5 with share 0.2.
        mAudioTransferSpeedVariationFactorToTransferSpeedSharePair = getHeuristicsPairConfigValue(
                "audioSelection_audioTransferSpeedBpsVariationFactorToSpeedSharePair",
                new double[][]{{0.0, 0.1}, {1.5, 0.2}});
        // Only the raw string is stored here.
        // isNetworkHistoryBasedAudioAdaptationSetSelectionEnabled interprets it when asked.
        mAudioAdaptationSetSelectionMode = getStringConfigValue("audioSelection_audioAdaptationSetSelectionMode",
                smoothStreamingPlaybackConfig.getAudioAdaptationSetSelectionMode());
        // The VOD and live algorithm names are resolved under separate keys. getHeuristicAlgorithm
        // chooses between them per call.
        mHeuristicAlgorithmVOD = getStringConfigValue("playback_heuristicAlgorithmVOD",
                smoothStreamingPlaybackConfig.getHeuristicAlgorithmVOD());
        mIsMidstreamSwitchingEnabled = getBooleanConfigValue("playback_midstreamSwitchingEnabled",
                smoothStreamingPlaybackConfig.isMidstreamSwitchingEnabled());
        mHeuristicAlgorithmLive = getStringConfigValue("playback_heuristicAlgorithmLive",
                smoothStreamingPlaybackConfig.getHeuristicAlgorithmLive());
        // The second argument is a duration object from the playback config, reduced to seconds
        // through getTotalSeconds.
        mAudioVideoDownloadSynchronizationThresholdSeconds = getIntegerConfigValue(
                "buffer_audioVideoDownloadSynchronizationThresholdSeconds",
                smoothStreamingPlaybackConfig.getDashAudioVideoDownloadSynchronizationThreshold().getTotalSeconds());
        mIsBidirectionalAudioVideoSynchronizationEnabled = getBooleanConfigValue("buffer_isBidirectionalAudioVideoSynchronizationEnabled",
            smoothStreamingPlaybackConfig.isBidirectionalAudioVideoSynchronizationEnabled());

        // Enum settings also pass the enum class, alongside the classifier config's current type.
        mClassifierType = getEnumConfigValue(
                "classifierParameters_type",
                classifierConfig.getClassifierType(),
                ClassifierType.class);
        mWindowSize = getIntegerConfigValue("classifierParameters_windowSize", classifierConfig.getWindowSize());
        mAlpha = getFloatConfigValue("classifierParameters_alpha", classifierConfig.getClassifierAlpha());

        // Dynamic bitrate capping settings share the dbc_ key prefix. The target score is resolved
        // as a double and the strategy as an enum.
        mShouldEnableDynamicBitrateCapping = getBooleanConfigValue(
                "dbc_shouldEnableDynamicBitrateCapping",
                smoothStreamingPlaybackConfig.shouldEnableDynamicBitrateCapping()
        );
        mTargetPerceptualQualityScore = getDoubleConfigValue(
                "dbc_targetPerceptualQualityScore",
                smoothStreamingPlaybackConfig.getTargetPerceptualQualityScore()
        );
        mQualityScoreCappingStrategy = getEnumConfigValue(
                "dbc_qualityScoreCappingStrategy",
                smoothStreamingPlaybackConfig.getQualityScoreCappingStrategy(),
                QualityScoreCappingStrategy.class
        );
        mShouldUseDynamicFrontBufferInHeuristics = getBooleanConfigValue(
                "playback_shouldUseDynamicFrontBufferInHeuristics",
                smoothStreamingPlaybackConfig.shouldUseDynamicFrontBufferInHeuristics()
        );
    }

    @Override
    public int getMinBitrateKbps() {
        return minBitrateKbps;
    }

    @Override
    public int getMaxBitrateKbps() {
        return maxBitrateKbps;
    }

    /**
     * Unlike the cached getters, this resolves its key on each call. Its second argument is the
     * playback config's required cache size for streaming playback, in total seconds.
     */
    @Override
    public int getBufferFullnessForPlaybackStartSeconds() {
        return getIntegerConfigValue("buffer_bufferFullnessForPlaybackStartSeconds",
                mSmoothStreamingPlaybackConfig.getRequiredCacheSizeForStreamingPlayback(null).getTotalSeconds());
    }

    /**
     * Same per-call lookup, but under the reactive-cache key. Its second argument is the
     * whisper-cache size in seconds.
     */
    @Override
    public int getBufferLengthForWhisperCacheSeconds() {
        return getIntegerConfigValue("buffer_reactiveCacheBufferLengthSeconds",
                mSmoothStreamingPlaybackConfig.getRequiredCacheSizeForWhisperCache(null).getTotalSeconds());
    }

    /**
     * Same per-call lookup, using the resume cache size in seconds as the second argument.
     */
    @Override
    public int getBufferFullnessForPlaybackResumeSeconds() {
        return getIntegerConfigValue("buffer_bufferFullnessForPlaybackResumeSeconds",
                mSmoothStreamingPlaybackConfig.getRequiredCacheSizeForResume(null).getTotalSeconds());
    }

    @Override
    public int getMaxAuxiliaryConcurrentRequests() {
        return mMaxAuxiliaryConcurrentRequests;
    }

    @Override
    public int getMaxAuxiliaryRequestsCancellation() {
        return mMaxAuxiliaryRequestsCancellation;
    }

    @Override
    public int getMinBandwidthToStartAuxiliaryDownloadKbps() {
        return mMinBandwidthToStartAuxiliaryDownloadKbps;
    }

    @Override
    public int getMinBufferFullnessToStartAuxiliaryDownloadSeconds() {
        return mMinBufferFullnessToStartAuxiliaryDownloadSeconds;
    }

    @Override
    public int getMinBandwidthToMaintainAuxiliaryDownloadKbps() {
        return mMinBandwidthToMaintainAuxiliaryDownloadKbps;
    }

    @Override
    public int getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds() {
        return mMinBufferFullnessToMaintainAuxiliaryDownloadSeconds;
    }

    /**
     * Returns the stored array itself, so writes by a caller would show up in later reads from
     * this config.
     */
    @Override
    public double[][] getAudioTransferSpeedVariationFactorToTransferSpeedSharePair() {
        return mAudioTransferSpeedVariationFactorToTransferSpeedSharePair;
    }

    /**
     * A null mode gives false, because equalsIgnoreCase(null) returns false. Any mode other than
     * the constant, in any letter case, also gives false.
     */
    @Override
    public boolean isNetworkHistoryBasedAudioAdaptationSetSelectionEnabled() {
        return SERVER_SELECTION_MODE_NETWORK_HISTORY_BASED.equalsIgnoreCase(mAudioAdaptationSetSelectionMode);
    }

    @Override
    public int getForwardBufferLengthSeconds() {
        return mForwardBufferLengthSeconds;
    }

    @Override
    public int getBackwardBufferLengthSeconds() {
        return mBackwardBufferLengthSeconds;
    }

    @Override
    public int getDelayBehindLiveHeadSeconds() {
        return mDelayBehindLiveHeadSeconds;
    }

    @Nonnull
    @Override
    public String getHeuristicAlgorithm(final boolean isLive) {
        // Gives the live algorithm name when isLive is true and the VOD name otherwise. Both names
        // were fixed at construction.
        if (isLive) {
            return mHeuristicAlgorithmLive;
        }
        return mHeuristicAlgorithmVOD;
    }

    @Override
    public int getAudioVideoDownloadSynchronizationThresholdSeconds() {
        return mAudioVideoDownloadSynchronizationThresholdSeconds;
    }

    @Override
    public boolean isBidirectionalAudioVideoSynchronizationEnabled() {
        return mIsBidirectionalAudioVideoSynchronizationEnabled;
    }

    @Override
    public boolean isMidstreamSwitchingEnabled() {
        return mIsMidstreamSwitchingEnabled;
    }

    @Nonnull
    @Override
    public ClassifierType getClassifierType() {
        return mClassifierType;
    }

    @Override
    public int getWindowSize() {
        // Unboxes the stored Integer, so the resolved window size must not be null at this point.
        return mWindowSize;
    }

    @Override
    public float getAlpha() {
        // Unboxes the stored Float, so the resolved alpha must not be null here.
        return mAlpha;
    }

    /**
     * Forwards the map to the base class, tagged as heuristics-engine overrides. The fields above
     * are final and were set in the constructor, so this cannot change what the cached getters
     * return. Only the three per-call buffer getters look anything up after construction.
     */
    @Override
    public void applyHeuristicsEngineOverrides(@Nonnull final Map<String, String> overrideValues) {
        this.applyOverrides(overrideValues, OverrideType.HEURISTICS_ENGINE);
    }

    @Override
    public boolean shouldEnableDynamicBitrateCapping() {
        return mShouldEnableDynamicBitrateCapping;
    }

    @Override
    public double getTargetPerceptualQualityScore() {
        return mTargetPerceptualQualityScore;
    }

    @Nonnull
    @Override
    public QualityScoreCappingStrategy getQualityScoreCappingStrategy() {
        return mQualityScoreCappingStrategy;
    }

    @Override
    public boolean shouldUseDynamicFrontBufferInHeuristics() {
        return mShouldUseDynamicFrontBufferInHeuristics;
    }
}
