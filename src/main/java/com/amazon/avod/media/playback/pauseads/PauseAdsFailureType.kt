package com.amazon.avod.media.playback.pauseads

/**
 * Pause Ads failure types
 */
enum class PauseAdsFailureType {
    /**
     * Pause Ads Service network error
     */
    SERVER_NETWORK_ERROR,

    /**
     * Unknown error coming from the Pause Ads Service
     */
    SERVER_UNKNOWN_ERROR,

    /**
     * The PauseAds object from the player is null
     */
    PLAYER_PAUSE_ADS_OBJECT_IS_NULL,

    /**
     * Malformed Server Url received from the Player Feature
     */
    PLAYER_MALFORMED_SERVER_URL,

    /**
     * A fetch was requested before the minimum duration between fetches elapsed
     */
    PLAYER_MIN_DURATION_BETWEEN_FETCH_NOT_ELAPSED,

    /**
     * Received an error while parsing data from the Player Feature
     */
    PLAYER_PARSING_ERROR,

    /**
     * Iteration over the PauseAds data cannot continue
     */
    PLAYER_CANNOT_CONTINUE_ITERATION,

    /**
     * Prefetch requested for an unsupported content type
     */
    PLAYER_CANNOT_PREFETCH_ON_UNSUPPORTED_CONTENT_TYPE,

    /**
     * An unknown error from the player
     */
    PLAYER_UNKNOWN_ERROR,

    /**
     * The service response is null
     */
    SERVICE_RESPONSE_NULL,

    /**
     * The service response contains no pause ads
     */
    SERVICE_RESPONSE_EMPTY_PAUSE_ADS,
}
