package com.amazon.avod.content.dash.quality.heuristic;

/**
 * Strategies to use for the timeout
 */
public enum TimeoutStrategy {
    /**
     * Constants carry no fields. Only their name and ordinal identify them.
     */
    FRAGMENT_DURATION,
    ESTIMATED_DOWNLOAD_TIME,
    MAX_DURATION_AND_ESTIMATED_DOWNLOAD_TIME,
    BUFFERED_DURATION
}
