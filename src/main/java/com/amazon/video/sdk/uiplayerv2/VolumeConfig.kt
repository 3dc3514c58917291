/*
 * Wraps one flag, initialMuted; UIPlayerV2Config holds it optionally, defaulting to null.
 */
package com.amazon.video.sdk.uiplayerv2

data class VolumeConfig(val initialMuted: Boolean)
