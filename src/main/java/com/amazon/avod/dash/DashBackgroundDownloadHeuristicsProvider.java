package com.amazon.avod.dash;

import com.amazon.avod.content.HeuristicsProvider;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.mpc.MpcHeuristicsConfig;
import com.amazon.avod.content.dash.quality.heuristic.orchestrator.HeuristicsOrchestratorConfig;
import com.amazon.avod.content.dash.quality.heuristic.shortbuffer.G2S2NativeShortBufferHeuristicsConfig;
import com.amazon.avod.content.urlvending.QoeConfig;
import com.amazon.avod.dash.config.bola.BolaConfig;
import com.amazon.avod.dash.config.downloadtogo.BackgroundDownloadConfig;
import com.amazon.avod.dash.config.g2s2.G2S2CVBRSupportConfig;
import com.amazon.avod.dash.config.g2s2.G2S2GraphConfigLive;
import com.amazon.avod.dash.config.g2s2.G2S2ThroughputBitrateSelectorConfig;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A {@code HeuristicsProvider} implementation specific for the Background Download
 * implementation. Does not take any Player specific configurations.
 */
public class DashBackgroundDownloadHeuristicsProvider implements HeuristicsProvider {

    private final PlaybackNativeLibrariesLoader mPlaybackNativeLibrariesLoader;

    public DashBackgroundDownloadHeuristicsProvider(@Nonnull final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader) {
        // A null loader fails here at construction rather than later, when get first builds
        // heuristics.
        mPlaybackNativeLibrariesLoader = Preconditions.checkNotNull(playbackNativeLibrariesLoader, "playbackNativeLibrariesLoader");
    }

    /**
     * Get a Dash Heuristics instance based on the type of playback, playback configs, heuristics configs, and video spec.
     * @param contentType this might change heuristic behavior depending on type of content, e.g. LIVE
     * @param playbackConfigs playback configurations
     * @param customerInteracting boolean indicating whether the customer is currently interacting with playback (e.g. pause, trick play). It might impact heuristics
     * @param videoSpecification indicate what video spec to use.
     *
     * @return Dash HeuristicsJni instance
     */
    @Override
    public Heuristics get(final ContentType contentType,
                          final Map<String, String> playbackConfigs,
                          final boolean customerInteracting,
                          final VideoSpecification videoSpecification) {
        // This delegates, so both overloads build the same configuration for the same content
        // type.
        return get(contentType, playbackConfigs, customerInteracting);
    }

    /**
     * Get a Dash Heuristics instance based on the type of playback, playback configs and heuristics configs.
     *
     * @param contentType this might change heuristic behavior depending on type of content, e.g. LIVE
     * @param playbackConfigsOverride playback configurations
     * @param customerInteracting boolean indicating whether the customer is currently interacting with
     *                            playback (e.g. pause, trick play). It might impact heuristics
     * @return Dash HeuristicsJni instance
     */
    public Heuristics get(final ContentType contentType,
                          final Map<String, String> playbackConfigsOverride,
                          final boolean customerInteracting) {
        // A new configuration is built on every call. It is assembled from shared singleton
        // configs, and it uses the background-download instance of BackgroundDownloadConfig in
        // place of any player-specific configuration. The settings id, profile name and treatment
        // name are fixed strings, so they are the same for every call.
        final HeuristicsConfig heuristicsConfig =
                new HeuristicsConfig(G2S2GraphConfigLive.getInstance(),
                        BackgroundDownloadConfig.getInstanceForBackgroundDownload(),
                        G2S2CVBRSupportConfig.getInstance(),
                        G2S2ThroughputBitrateSelectorConfig.getInstance(),
                        null,
                        G2S2NativeShortBufferHeuristicsConfig.getInstance(),
                        QoeConfig.INSTANCE,
                        BolaConfig.INSTANCE,
                        MpcHeuristicsConfig.INSTANCE,
                        HeuristicsOrchestratorConfig.INSTANCE,
                        "HeuristicsSettingsIdG2S2",
                        "HeuristicsProfileNotFound",
                        "HeuristicsTreatmentNotFound");
        // Each call returns a new DashHeuristicsJni, and every one shares the native libraries
        // loader given to the constructor.
        return new DashHeuristicsJni(mPlaybackNativeLibrariesLoader, heuristicsConfig);
    }
}
