package com.amazon.avod.sonarclientsdk.platform

import android.content.Context
import com.amazon.avod.media.contentcache.VideoCacheManager

/**
 * Data class holding platform specific contexts, including application context and player.
 *
 * @param [context] The Android [Context] for accessing Android APIs.
 * @param [videoCacheManager] The video cache manager.
 * @param [player] Name of the player.
 * @param [deviceTypeId] Device type id of a client device.
 * @param [deviceId] Device ID.
 * @param [appVersionName] The version name of the application.
 */
data class PlatformContext(
        val context: Context,
        val videoCacheManager: VideoCacheManager,
        val player: String,
        val deviceTypeId: String,
        val deviceId: String,
        val appVersionName: String
)
