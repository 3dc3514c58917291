/*
 * Creates MediaEventContext objects. The factories get the watch-session id from
 * UserWatchSessionIdManager's getOrCreate, keyed by title, multiview flag and trailer flag.
 * Without a title, no lookup happens.
 */
package com.amazon.avod.media.events

import com.amazon.avod.media.playback.UserWatchSessionIdManager

/**
 * Identifiers attached to a media event: the user watch session and the player instance.
 */
open class MediaEventContext(
        var watchSessionId: String? = null,
        var playerInstanceId: String? = null
) {
    companion object {
        fun createMediaEventContext(
            titleId: String?, isMultiview: Boolean,
            isTrailer: Boolean
        ): MediaEventContext {
            // A null title skips the session lookup, so both ids come back null.
            if (titleId == null) {
                return MediaEventContext(null, null)
            }
            return MediaEventContext(UserWatchSessionIdManager.getInstance().getOrCreate(
                    titleId, isMultiview, isTrailer), null)
        }

        /**
         * Works like the first overload, but it always keeps the given playerInstanceId, even when
         * titleId is null.
         */
        fun createMediaEventContext(
                titleId: String?, playerInstanceId: String?,
                isMultiview: Boolean, isTrailer: Boolean): MediaEventContext {
            if (titleId == null) {
                return MediaEventContext(null, playerInstanceId)
            }
            return MediaEventContext(
                    UserWatchSessionIdManager.getInstance().getOrCreate(
                        titleId, isMultiview, isTrailer), playerInstanceId)
        }
    }
}
