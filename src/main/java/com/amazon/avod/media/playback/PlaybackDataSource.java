package com.amazon.avod.media.playback;

/**
 * The source and mechanism for playback data.
 */
public enum PlaybackDataSource {
    /** Session was prestarted. */
    SESSION_PRESTARTED,

    /** Session was prestarted & used fully cached mechanism. */
    FULLY_CACHED_SESSION_PRESTARTED,

    /** Data source is entirely cached locally. */
    FULLY_CACHED,

    /** Data is cached locally, with no audio data. */
    FULLY_CACHED_NO_AUDIO,

    /** Data is partially cached locally. */
    PARTIALLY_CACHED,

    /** Data is streamed. */
    STREAMING,

    /** Data is downloaded. */
    DOWNLOADED,

    /** Data source is preinitialized */
    STREAMING_PREINITIALIZED,

    /** Data source is preinitialized */
    DOWNLOADED_PREINITIALIZED,
}
