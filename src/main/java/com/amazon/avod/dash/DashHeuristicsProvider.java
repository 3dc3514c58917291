/*
 * Builds a native-backed bitrate heuristics instance from one fixed set of configuration
 * singletons. Each call to get assembles a fresh HeuristicsConfig from process-wide settings
 * objects (live graph, background download, CVBR, throughput selector, short buffer, QoE, BOLA,
 * MPC and orchestrator) plus the default playback config read from the shared-preferences store.
 * It then hands that config and the native library loader to a new DashHeuristicsJni. The
 * four-argument interface method delegates to the three-argument overload, so both entry points
 * produce the same kind of object.
 */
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
import com.amazon.avod.dash.config.miyagi.SharedPreferencesHeuristicsConfigStore;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Provides a native-backed instance of {@link Heuristics}.
 */
public class DashHeuristicsProvider implements HeuristicsProvider {

    /**
     * Used to ensure that native library is loaded before it is used.
     */
    private final PlaybackNativeLibrariesLoader mPlaybackNativeLibrariesLoader;

    /**
     * The loader is required because the JNI heuristics it is passed to need the native playback
     * libraries loaded first. A null loader fails here with a NullPointerException naming the
     * parameter, rather than later inside the native wrapper.
     */
    public DashHeuristicsProvider(@Nonnull final PlaybackNativeLibrariesLoader playbackNativeLibrariesLoader) {
        mPlaybackNativeLibrariesLoader = Preconditions.checkNotNull(playbackNativeLibrariesLoader, "playbackNativeLibrariesLoader");
    }

    @Override
    public Heuristics get(final ContentType contentType,
                          final Map<String, String> jsonOfMergedSettings,
                          final boolean isUserStreaming,
                          final VideoSpecification videoSpec) {
        // Delegates to the three-argument overload, which takes no video specification.
        return get(contentType, jsonOfMergedSettings, isUserStreaming);
    }

    public Heuristics get(final ContentType contentType,
                          final Map<String, String> jsonOfMergedSettings,
                          final boolean isUserStreaming) {
        // Download settings come from the background-download config, and the playback config is
        // the store's default one, not merged with any per-call settings. The last three arguments
        // are fixed identifier strings.
        final HeuristicsConfig dashTestHeuristicsConfig = new HeuristicsConfig(G2S2GraphConfigLive.getInstance(),
                                                                                BackgroundDownloadConfig.getInstanceForBackgroundDownload(),
                                                                                G2S2CVBRSupportConfig.getInstance(),
                                                                                G2S2ThroughputBitrateSelectorConfig.getInstance(),
                                                                                SharedPreferencesHeuristicsConfigStore.getInstance().getDefaultHeuristicsConfig().getHeuristicsPlaybackConfig(),
                                                                                G2S2NativeShortBufferHeuristicsConfig.getInstance(),
                                                                                QoeConfig.INSTANCE,
                                                                                BolaConfig.INSTANCE,
                                                                                MpcHeuristicsConfig.INSTANCE,
                                                                                HeuristicsOrchestratorConfig.INSTANCE,
                                                                                "HeuristicsSettingsIdG2S2",
                                                                                "HeuristicsProfileNotFound",
                                                                                "HeuristicsTreatmentNotFound");

        // A new native-backed instance is created on every call. The loader is passed along so the
        // wrapper can make sure the native library is loaded before use.
        return new DashHeuristicsJni(mPlaybackNativeLibrariesLoader, dashTestHeuristicsConfig);
    }
}
