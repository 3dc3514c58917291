package com.amazon.avod.media.ads.internal.pauseads.manager

/** List down possible player responses required to preload pause ads */
public enum class PauseAdsPlayerResponses {
    /**
     * Only REQUEST_SENT_TO_REGOLITH means a fetch went out. The others name why it did not.
     */
    REQUEST_SENT_TO_REGOLITH,
    PRELOAD_NOT_ENABLED,
    CONTINUE_ITERATION_IS_FALSE,
    MIN_DURATION_BETWEEN_FETCH_NOT_ELAPSED,
    ITERATE_ON_NOT_SATISFIED
}
