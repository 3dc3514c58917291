package com.amazon.avod.media.playback.reporting.insights;

import com.amazon.avod.events.EventType;

/**
 * {@link EventType}s used by the {@link PlaybackInsightsEventReporter}.
 */
public enum PlaybackReportableEventType implements EventType {
    PLAYBACK_INSIGHTS,
    PLAYBACK_INSIGHTS_BATCH;

    @Override
    public String getName() {
        // The name is the constant name itself, for example "PLAYBACK_INSIGHTS".
        return name();
    }
}
