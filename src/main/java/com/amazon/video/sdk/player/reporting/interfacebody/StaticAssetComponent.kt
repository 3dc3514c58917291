package com.amazon.video.sdk.player.reporting.interfacebody

/**
 * Represents an interface component for static asset content shown in the playback overlay.
 */
data class StaticAssetComponent(
    val staticAssetType: StaticAssetType,
    val contentId: String,
) : InterfaceComponentData(InterfaceBody.Component.InPlaybackOverlay)
