/*
 * Defines how playback errors reach Aloysius: either as a playback error event, or as messages, a
 * fatal flag and an optional exception, with an optional consumption id.
 */
package com.amazon.avod.media.playback.reporting.aloysius

import com.amazon.avod.media.framework.error.MediaException
import com.amazon.avod.playback.event.playback.PlaybackErrorEvent

interface AloysiusErrorEventReporterInterface {

    fun reportError(event: PlaybackErrorEvent)

    fun reportError(
        genericMessage: String?,
        specificMessage: String?,
        isFatal: Boolean,
        mediaException: MediaException?
    )

    fun reportError(
        genericMessage: String?,
        specificMessage: String?,
        isFatal: Boolean,
        mediaException: MediaException?,
        consumptionId: String?
    )
}
