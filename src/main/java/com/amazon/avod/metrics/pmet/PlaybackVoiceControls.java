package com.amazon.avod.metrics.pmet;

import javax.annotation.Nonnull;

/**
 * Actions that users can choose to initiate via speech to control playback.
 */
public enum PlaybackVoiceControls implements MetricParameter {
    PLAY,
    PAUSE,
    SEEK_TO,
    SKIP_TO_NEXT,
    TOGGLE_SUBTITLE,
    TOGGLE_XRAY;

    @Override
    public @Nonnull String toReportableString() {
        // The constant name is reported as is, so renaming a constant changes the emitted metric.
        return this.name();
    }
}
