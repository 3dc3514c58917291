/*
 * Read-only tuning values a heuristic consults during playback: bitrate bounds, buffer lengths and
 * fullness thresholds, auxiliary download limits, audio/video sync settings and feature switches.
 * applyHeuristicsEngineOverrides takes a string-keyed map of overrides. Units follow the
 * method-name suffixes, Kbps or Seconds.
 */
package com.amazon.avod.content.dash.quality.heuristic;

import com.amazon.avod.content.config.QualityScoreCappingStrategy;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * An interface defining the configs used for heuristics algorithm selection and tuning during
 * playback
 */
public interface HeuristicsPlaybackConfig {

    /**
     * Each element of returned array consists of two elements: 1) audio transfer speed variation
     * factor; 2) video transfer speed share.
     */
    double[][] getAudioTransferSpeedVariationFactorToTransferSpeedSharePair();

    /**
     * The algorithm name is chosen separately for audio (true) and video (false).
     */
    @Nonnull String getHeuristicAlgorithm(boolean isAudio);
    double getTargetPerceptualQualityScore();
    @Nonnull ClassifierType getClassifierType();
    @Nonnull QualityScoreCappingStrategy getQualityScoreCappingStrategy();
    float getAlpha();
    int getDelayBehindLiveHeadSeconds();
    int getBufferFullnessForPlaybackStartSeconds();
    int getBufferFullnessForPlaybackResumeSeconds();
    /**
     * Both bitrate bounds are in kilobits per second, unlike the bits-per-second bandwidth
     * reported by the callbacks.
     */
    int getMaxBitrateKbps();
    int getMinBitrateKbps();
    int getBufferLengthForWhisperCacheSeconds();
    int getForwardBufferLengthSeconds();
    int getBackwardBufferLengthSeconds();
    int getMinBandwidthToStartAuxiliaryDownloadKbps();
    int getMinBandwidthToMaintainAuxiliaryDownloadKbps();
    int getMinBufferFullnessToStartAuxiliaryDownloadSeconds();
    int getMinBufferFullnessToMaintainAuxiliaryDownloadSeconds();
    int getMaxAuxiliaryConcurrentRequests();
    int getMaxAuxiliaryRequestsCancellation();
    int getAudioVideoDownloadSynchronizationThresholdSeconds();
    boolean isBidirectionalAudioVideoSynchronizationEnabled();
    boolean isMidstreamSwitchingEnabled();
    boolean isNetworkHistoryBasedAudioAdaptationSetSelectionEnabled();
    boolean shouldEnableDynamicBitrateCapping();
    boolean shouldUseDynamicFrontBufferInHeuristics();
    int getWindowSize();

    /**
     * Overrides arrive as plain string pairs, the same shape HeuristicsCallbacks passes to
     * overridePlaybackConfigsCallback.
     */
    void applyHeuristicsEngineOverrides(@Nonnull final Map<String, String> config);
}
