/*
 * Chooses the collector implementation for each playback session from DiagnosticsConfig: the
 * collecting one when the diagnostics view is available, otherwise an inert one.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.event.PlaybackEventTransport;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the {@link DiagnosticDataCollector} of a playback session: one that collects when the diagnostics view
 * is available, otherwise one that collects nothing.
 */
public class DiagnosticDataCollectorProvider {

    private final PlaybackEventTransport mPlaybackEventTransport;
    private final DiagnosticsConfig mDiagnosticsConfig;

    public DiagnosticDataCollectorProvider(@Nonnull final PlaybackEventTransport playbackEventTransport) {
        // The public constructor uses the shared config; the package-private one lets a different
        // config be passed in.
        this(playbackEventTransport, DiagnosticsConfig.getInstance());
    }

    DiagnosticDataCollectorProvider(@Nonnull final PlaybackEventTransport playbackEventTransport,
            @Nonnull final DiagnosticsConfig diagnosticsConfig) {
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
        mDiagnosticsConfig = Preconditions.checkNotNull(diagnosticsConfig, "diagnosticsConfig");
    }

    @Nonnull
    public DiagnosticDataCollector newCollector() {
        // The flag is checked on every call, so a config change applies to the next collector
        // without recreating the provider.
        if (mDiagnosticsConfig.isDiagnosticsViewAvailable()) {
            return new DefaultDiagnosticDataCollector(mPlaybackEventTransport);
        }
        return new NoDiagnosticDataCollector();
    }
}
