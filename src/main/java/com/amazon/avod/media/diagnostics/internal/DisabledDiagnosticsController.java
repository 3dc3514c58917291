/*
 * Provides a do-nothing DiagnosticsController through the single shared INSTANCE. Every show, hide
 * and setter method is empty, and every query reports the feature off.
 */
package com.amazon.avod.media.diagnostics.internal;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoRenderingSettings;

/**
 * A no-op DiagnosticsController
 */
public class DisabledDiagnosticsController implements DiagnosticsController {
    /**
     * Holds no state, so one shared instance can serve every caller.
     */
    public static final DisabledDiagnosticsController INSTANCE = new DisabledDiagnosticsController();

    /**
     * A private constructor keeps INSTANCE as the only object of this type.
     */
    private DisabledDiagnosticsController() {
    }

    @Override
    public void showDiagnosticGraph(BandwidthScale scale, boolean compactViewEnabled) {
    }

    @Override
    public void hideDiagnosticGraph() {
    }

    @Override
    public void showDiagnosticCdnGraph() { }

    @Override
    public void hideDiagnosticCdnGraph() {
    }

    @Override
    public void showQualityScoreGraph() {
    }

    @Override
    public void hideQualityScoreGraph() {
    }

    @Override
    public void showDiagnosticInfoString() {
    }

    @Override
    public void hideDiagnosticInfoString() {
    }

    @Override
    public void showInternalState() {
    }

    @Override
    public void hideInternalState() {
    }

    @Override
    public void showDiagnosticToast() {
    }

    @Override
    public void hideDiagnosticToast() {
    }

    @Override
    public boolean isCompactViewEnabled() {
        return false;
    }

    @Override
    public void setRenderingSettings(VideoRenderingSettings settings) {
    }

    @Override
    public void dispose() { }

    @Override
    public boolean isEnabled() {
        // Returning false makes DiagnosticsOverlayToggler.toggle skip any pair that includes this
        // controller.
        return false;
    }

    @Override
    public BandwidthScale getBandwidthScale() {
        // A null scale means no graph is shown, so callers must check for null before using it.
        return null;
    }

    @Override
    public boolean diagnosticInfoStringVisible() {
        return false;
    }

    @Override
    public boolean diagnosticCdnGraphVisible() {
        return false;
    }

    @Override
    public boolean qualityScoreGraphVisible() {
        return false;
    }

    @Override
    public boolean internalStateVisible() {
        return false;
    }
}
