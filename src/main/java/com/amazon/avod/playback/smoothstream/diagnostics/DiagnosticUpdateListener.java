/*
 * Callback through which the overlay views receive the collector whenever it has new data.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import javax.annotation.Nonnull;

/**
 * Notified on the UI thread when a {@link DiagnosticDataCollector} collected new data.
 */
public interface DiagnosticUpdateListener {

    void diagnosticDataUpdated(@Nonnull DiagnosticDataCollector dataCollector);
}
