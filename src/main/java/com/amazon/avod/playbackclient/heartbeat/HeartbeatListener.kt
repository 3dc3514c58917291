/*
 * Declares callbacks that receive a Gson-serializable HeartbeatEvent carrying the playback
 * timecode, title keys and download and live flags.
 */
package com.amazon.avod.playbackclient.heartbeat

import com.google.gson.annotations.SerializedName

interface HeartbeatListener {
    /**
     * Only secondaryKey is nullable, and each JSON key equals its property name.
     */
    data class HeartbeatEvent(
        @SerializedName("timecodeMillis") val timecodeMillis: Long,
        @SerializedName("titleId") val titleId: String,
        @SerializedName("primaryKey") val primaryKey: String,
        @SerializedName("secondaryKey") val secondaryKey: String?,
        @SerializedName("isDownload") val isDownload: Boolean,
        @SerializedName("isLive") val isLive: Boolean
    )

    fun onUpdate(event: HeartbeatEvent)

    fun onStop(event: HeartbeatEvent)
}
