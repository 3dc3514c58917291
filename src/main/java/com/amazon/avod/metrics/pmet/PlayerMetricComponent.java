package com.amazon.avod.metrics.pmet;

/**
 * Parameterizes component which the player can pass to enable independent measurement.
 */
public enum PlayerMetricComponent implements MetricSource {
    /** Operational units in the core toolchain of the player. */
    PLAYBACK,

    /** Player impressions. */
    PLAYER_IMPRESSIONS;
}
