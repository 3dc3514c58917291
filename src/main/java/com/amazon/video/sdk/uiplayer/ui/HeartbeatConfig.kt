package com.amazon.video.sdk.uiplayer.ui

import com.amazon.avod.playbackclient.heartbeat.HeartbeatListener

/**
 * Data to set-up heartbeats.
 *
 *@property isStreamIntentSupported whether stream intent is supported
 *@property primaryKey primary key
 *@property secondaryKey optional secondary key
 *@property heartbeatListener listener for heartbeat events
 */
data class HeartbeatConfig(
    val isStreamIntentSupported: Boolean,
    val primaryKey: String,
    val secondaryKey: String?,
    val heartbeatListener: HeartbeatListener
)
