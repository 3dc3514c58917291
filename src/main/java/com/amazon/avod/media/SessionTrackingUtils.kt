/*
 * Chooses the session tracking mode string sent with playback resources calls, or returns null
 * when none applies. A config flag, read once, gates both modes, and session handoff takes
 * priority over autoplay.
 */
package com.amazon.avod.media

import com.amazon.avod.content.config.PlaybackResourcesV2Config
import com.amazon.avod.media.playback.ContentType
import com.amazon.avod.media.service.pesv2.PlaybackEventServiceV2Config
import com.amazon.avod.prs.SessionTrackingMode
import com.amazon.video.sdk.player.PlaybackEnvelope
import kotlin.jvm.JvmStatic

/**
 * Utility class to provide the sessionTrackingMode for PRS calls to other classes.
 */
object SessionTrackingUtils {

    /**
     * Read when the object is first initialized, so later config changes are not seen by this
     * object.
     */
    private val shouldIncludeSessionTrackingModeInPRSCalls = PlaybackResourcesV2Config.getInstance()
        .shouldIncludeSessionTrackingModeInPRSCalls()

    @JvmStatic
    fun getSessionTrackingMode(
        isAutoPlayRequest: Boolean,
        playbackEnvelope: PlaybackEnvelope,
        contentType: ContentType,
        isRapidRecap: Boolean,
    ): String? {
        // See if we should be calling handoff for player.
        if (shouldIncludeSessionTrackingModeInPRSCalls &&
            PlaybackEventServiceV2Config.shouldCallPlaybackEventServiceV2(
                playbackEnvelope, contentType, isRapidRecap)) {
            // Handoff wins even when the request is also an autoplay request.
            return SessionTrackingMode.WITH_SESSION_HANDOFF.toString()
        } else if (shouldIncludeSessionTrackingModeInPRSCalls && isAutoPlayRequest) {
            return SessionTrackingMode.AUTOPLAY.toString()
        }
        // Null when the config flag is off, or when neither handoff nor autoplay applies.
        return null
    }
}
