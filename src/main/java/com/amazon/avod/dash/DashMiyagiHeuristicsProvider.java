/*
 * Chooses, per playback, which bitrate heuristics implementation to create, and records its
 * settings on the shared DeviceResources singleton. get stores the content type, resolves a
 * HeuristicsConfig (merged from the supplied settings map, or the default), and pushes the target
 * quality score and live delay to DeviceResources. It then resolves the algorithm name separately
 * for live or on-demand content. Java short-buffer and MPC heuristics are chosen only when
 * BandwidthStats is supported, multiplayer whenever the name resolves to it, and anything else
 * falls through to the native DashHeuristicsJni. Each call overwrites the content type, quality
 * score and live delay stored by the previous call.
 */
package com.amazon.avod.dash;

import com.amazon.avod.content.HeuristicsProvider;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicAlgorithm;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfigStore;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackConfig;
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcHeuristics;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestrator;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorImpl;
import com.amazon.avod.content.dash.quality.heuristic.rover.CentralHeuristicsOrchestrator;
import com.amazon.avod.content.dash.quality.heuristic.rover.DefaultCentralHeuristicsOrchestrator;
import com.amazon.avod.content.dash.quality.heuristic.rover.MultiplayerHeuristics;
import com.amazon.avod.content.dash.quality.heuristic.shortbuffer.ShortBufferHeuristics;
import com.amazon.avod.dash.config.miyagi.SharedPreferencesHeuristicsConfigStore;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.capability.DeviceResources;
import com.amazon.avod.throughput.BandwidthStats;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/***
 * Selects the Heuristics algo based on the heuristicAlgorithm field in the heuristics playback config.
 */
public class DashMiyagiHeuristicsProvider implements HeuristicsProvider {

    /**
     * Used to ensure that native library is loaded before it is used.
     */
    private final PlaybackNativeLibrariesLoader mPlaybackNativeLibrariesLoader;
    /**
     * Source of default and merged heuristics configs, taken from the shared-preferences singleton
     * at construction.
     */
    private final HeuristicsConfigStore mHeuristicsConfigStore;
    private final DeviceResources mDeviceResources;
    /**
     * Passed only to MPC heuristics.
     */
    private final HeuristicsOrchestrator mHeuristicsOrchestrator;
    /**
     * Passed only to multiplayer heuristics.
     */
    private final CentralHeuristicsOrchestrator mCentralHeuristicsOrchestrator;

    public DashMiyagiHeuristicsProvider(@Nonnull final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader) {
        mPlaybackNativeLibrariesLoader = Preconditions.checkNotNull(playbackNativeLibrariesLoader, "playbackNativeLibrariesLoader");
        mHeuristicsConfigStore = SharedPreferencesHeuristicsConfigStore.getInstance();
        mDeviceResources = DeviceResources.getInstance();
        mHeuristicsOrchestrator = HeuristicsOrchestratorImpl.Companion.getInstance();
        mCentralHeuristicsOrchestrator = DefaultCentralHeuristicsOrchestrator.INSTANCE;
    }

    @Override
    public Heuristics get(@Nonnull final ContentType contentType,
                          @Nullable final Map<String, String> jsonOfMergedSettings,
                          final boolean isUserStreaming,
                          @Nullable final VideoSpecification videoSpec) {
        // Recorded first, so DeviceResources reflects this content type before any heuristics
        // object is built.
        mDeviceResources.setContentType(contentType);

        // A null settings map means there are no per-call overrides, so the store's default config
        // is used instead of a merged one.
        final HeuristicsConfig heuristicsConfig = (jsonOfMergedSettings != null)
                ? mHeuristicsConfigStore.createMergedHeuristicsConfig(jsonOfMergedSettings)
                : mHeuristicsConfigStore.getDefaultHeuristicsConfig();

        final HeuristicsPlaybackConfig heuristicsPlaybackConfig = heuristicsConfig.getHeuristicsPlaybackConfig();
        // Without a playback config, the desired score falls back to 100.0 and, below, the live
        // delay falls back to 0 seconds.
        mDeviceResources.setDesiredQualityScore((heuristicsPlaybackConfig != null
                ? heuristicsPlaybackConfig.getTargetPerceptualQualityScore()
                : 100.0));

        final int delayBehindLiveHead = heuristicsPlaybackConfig != null
                ? heuristicsPlaybackConfig.getDelayBehindLiveHeadSeconds() : 0;
        mDeviceResources.setDelayBehindLiveHeadInSeconds(delayBehindLiveHead);

        // The algorithm name can differ for live and on-demand content. With no playback config
        // the name is null, and the lookup below decides what null maps to.
        String heuristicAlgorithmString = heuristicsPlaybackConfig != null ?
                heuristicsPlaybackConfig.getHeuristicAlgorithm(ContentType.isLive(contentType)) : null;

        // A quick clip counts only when it is not also an autoplay request, so an autoplaying
        // quick clip keeps the configured algorithm.
        final boolean isQuickClipView = videoSpec != null && videoSpec.isQuickClipRequest() && !videoSpec.isAutoPlayRequest();
        // Both orchestrator flags must be true; if either is false, the configured algorithm stays
        // untouched.
        final boolean isHeuristicsOrchestratorV2Enabled =
                heuristicsConfig.getHeuristicsOrchestratorConfig().getShouldEnableHeuristicsOrchestratorV2() &&
                        heuristicsConfig.getHeuristicsOrchestratorConfig().getShouldUseOrchestratorV2();
        if (isQuickClipView && isHeuristicsOrchestratorV2Enabled) {
            // Overrides the configured name, so the lookups below receive the MULTIPLAYER name
            // even when the config asked for MPC or short-buffer heuristics.
            heuristicAlgorithmString = HeuristicAlgorithm.MULTIPLAYER.name();
        }

        // The Java short-buffer and MPC paths both require BandwidthStats support. If it is
        // unsupported, a config naming either of them skips past the multiplayer check to the
        // native default.
        if (BandwidthStats.isSupported() && HeuristicAlgorithm.Companion.lookupHeuristicAlgorithm(heuristicAlgorithmString, ContentType.isLive(contentType)) == HeuristicAlgorithm.LEGACY_SBH) {
            PlayerDLog.logf("HeuristicAlgorithm - selecting Java SBH");
            final HeuristicAlgorithm heuristicAlgorithm = HeuristicAlgorithm.LEGACY_SBH;
            // The algorithm and the two strategies are stored on DeviceResources before the
            // heuristics object is constructed.
            mDeviceResources.setHeuristicAlgorithm(heuristicAlgorithm);

            mDeviceResources.setTimeoutStrategy(heuristicsConfig.getShortBufferHeuristicsConfig().getTimeoutCalculationStrategy());
            mDeviceResources.setReviewProgressStrategy(heuristicsConfig.getShortBufferHeuristicsConfig().getReviewDownloadProgressStrategy());

            // Built from the config's download, playback and QoE settings plus its settings and
            // profile ids. Unlike the MPC path, it gets no orchestrator or streaming flag.
            return new ShortBufferHeuristics(heuristicsConfig.getDownloadConfig(),
                    heuristicsConfig.getHeuristicsPlaybackConfig(),
                    heuristicsConfig.getQoeConfig(),
                    heuristicsConfig.getHeuristicsSettingsId(), heuristicsConfig.getHeuristicsProfileId());
        } else if (BandwidthStats.isSupported() && HeuristicAlgorithm.Companion.lookupHeuristicAlgorithm(heuristicAlgorithmString, ContentType.isLive(contentType)) == HeuristicAlgorithm.MPC) {
            final HeuristicAlgorithm heuristicAlgorithm = HeuristicAlgorithm.MPC;
            mDeviceResources.setHeuristicAlgorithm(heuristicAlgorithm);

            // MPC also receives its own config, the orchestrator config and singleton, whether the
            // user is streaming, and the treatment name.
            return new MpcHeuristics(heuristicsConfig.getDownloadConfig(),
                    heuristicsConfig.getHeuristicsPlaybackConfig(),
                    heuristicsConfig.getQoeConfig(),
                    heuristicsConfig.getHeuristicsSettingsId(),
                    heuristicsConfig.getHeuristicsProfileId(),
                    heuristicsConfig.getMpcConfig(),
                    heuristicsConfig.getHeuristicsOrchestratorConfig(),
                    mHeuristicsOrchestrator,
                    isUserStreaming,
                    heuristicsConfig.getHeuristicsTreatmentName());
        } else if (HeuristicAlgorithm.Companion.lookupHeuristicAlgorithm(heuristicAlgorithmString, ContentType.isLive(contentType)) == HeuristicAlgorithm.MULTIPLAYER) {
            // Multiplayer is selected without a BandwidthStats check and receives the whole config
            // plus the central orchestrator.
            mDeviceResources.setHeuristicAlgorithm(HeuristicAlgorithm.MULTIPLAYER);
            return new MultiplayerHeuristics(heuristicsConfig, mCentralHeuristicsOrchestrator);
        }

        // Use Java wrapped native SBH by default
        return new DashHeuristicsJni(mPlaybackNativeLibrariesLoader, heuristicsConfig);
    }
}
