package com.amazon.avod.media.diagnostics;

import android.os.Handler;

import com.amazon.avod.media.framework.platform.Handlers;

/**
 * Handles the toggling of the diagnostics overlay between controllers.
 */
public class DiagnosticsOverlayToggler {
    private final Handler mUIHandler;

    public DiagnosticsOverlayToggler() {
        this(Handlers.getUIHandler());
    }

    /**
     * Lets a handler other than the UI handler be supplied.
     */
    DiagnosticsOverlayToggler(Handler uiHandler) {
        mUIHandler = uiHandler;
    }

    /**
     * Stop showing the kind of diagnostic info requested by the fromController. Start showing the same kind of diagnostic
     * info as requested by the toController. Both controllers should be enabled.
     *
     * @param fromController requested diagnostic info kind to be 'toggled off'
     * @param toController requested diagnostic info kind to be 'toggled on'
     */
    public void toggle(final DiagnosticsController fromController, final DiagnosticsController toController) {
        // Nothing is toggled if either side is disabled, for example the no-op controller.
        if (fromController.isEnabled() && toController.isEnabled()) {

            // Read on the calling thread before posting, so the graph uses the state at toggle
            // time. The visibility checks below run later on the UI thread.
            final DiagnosticsController.BandwidthScale bandwidthScale = fromController.getBandwidthScale();
            final boolean isCompactViewEnabled = fromController.isCompactViewEnabled();

            // Run on the UI thread
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null scale is taken as no graph to move.
                    if (bandwidthScale != null) {
                        fromController.hideDiagnosticGraph();
                        toController.showDiagnosticGraph(bandwidthScale, isCompactViewEnabled);
                    }
                    // Each overlay kind is hidden on the source before it is shown on the target.
                    // The target gets the no-argument info string show.
                    if (fromController.diagnosticInfoStringVisible()) {
                        fromController.hideDiagnosticInfoString();
                        toController.showDiagnosticInfoString();
                    }
                    if (fromController.diagnosticCdnGraphVisible()) {
                        fromController.hideDiagnosticCdnGraph();
                        toController.showDiagnosticCdnGraph();
                    }
                    if (fromController.qualityScoreGraphVisible()) {
                        fromController.hideQualityScoreGraph();
                        toController.showQualityScoreGraph();
                    }
                    if (fromController.internalStateVisible()) {
                        fromController.hideInternalState();
                        toController.showInternalState();
                    }
                }
            });
        }
    }

}
