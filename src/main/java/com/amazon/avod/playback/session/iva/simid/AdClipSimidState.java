package com.amazon.avod.playback.session.iva.simid;

/**
 * showWebView acts only for a clip in PLAYING. Every other state ignores the creative's show
 * request.
 */
public enum AdClipSimidState {
    PENDING_PRELOAD,            // Clip is pending preload
    PRELOAD_SUCCEEDED,          // Clip preload succeeded
    PRELOAD_FAILED,             // Clip preload failed
    PLAYING,                    // Clip is playing
    START_FAILED,               // Clip failed to start
    ENDED,                      // Clip has ended
    FATAL_ERROR,                // Clip encountered a fatal error
}
