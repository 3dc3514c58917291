package com.amazon.avod.media.diagnostics;

import com.amazon.avod.media.playback.VideoRenderingSettings;

/**
 * DiagnosticsController enables and disables the diagnostic views.
 */
public interface DiagnosticsController {
    /**
     * Defines bandwidth scale of the diagnostic graph
     */
    enum BandwidthScale {
        /** Linear bandwidth scale. */ LINEAR,
        /** Logarithmic bandwidth scale. */ LOGARITHMIC,
        /** Equi-spaced bandwidth scale. */ EQUISPACED
    }

    /**
     * Displays the diagnostic graph using the given BandwidthScale
     * @param scale          Scaling for the graph
     * @param compactViewEnabled Whether the compact view is used.
     */
    void showDiagnosticGraph(BandwidthScale scale, boolean compactViewEnabled);

    /** Hides the diagnostic graph */
    void hideDiagnosticGraph();

    /** Shows the CDN graph */
    void showDiagnosticCdnGraph();

    /** Hides the CDN graph */
    void hideDiagnosticCdnGraph();

    /** Shows the quality score graph */
    void showQualityScoreGraph();

    /** Hides the quality score graph */
    void hideQualityScoreGraph();

    /**
     * Shows the diagnostic text on-screen
     */
    void showDiagnosticInfoString();

    /** Hides the diagnostic text on-screen */
    void hideDiagnosticInfoString();

    /**
     * Shows the internal state
     */
    void showInternalState();

    /**
     * Hides the internal state
     */
    void hideInternalState();

    /** Shows the diagnostic toast */
    void showDiagnosticToast();

    /** Hides the diagnostic toast */
    void hideDiagnosticToast();

    /** @return Whether diagnostic view is compact or not */
    boolean isCompactViewEnabled();

    /** Supplies the rendering settings. */
    void setRenderingSettings(VideoRenderingSettings settings);

    /** Disposes of resources used by the DiagnosticsController. */
    void dispose();

    /** @return Whether or not this DiagnosticsController is enabled. */
    boolean isEnabled();

    /** @return {@code BandwidthScale} being used to show the diagnostic graph */
    BandwidthScale getBandwidthScale();

    /** @return Whether or not the diagnostic string is visible. */
    boolean diagnosticInfoStringVisible();

    /** @return Whether or not the Cdn graph is visible. */
    boolean diagnosticCdnGraphVisible();

    /** @return Whether or not the quality score graph is visible. */
    boolean qualityScoreGraphVisible();

    /** @return Whether or not the internal state is visible. */
    boolean internalStateVisible();
}
