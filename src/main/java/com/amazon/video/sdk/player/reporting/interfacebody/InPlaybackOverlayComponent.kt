package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.InPlaybackOverlay
data class InPlaybackOverlayComponent(
    val visualStatus: InPlaybackVisualStatus?,
    val uiElement: String,
    val elementsViewed: List<String>?,
) : InterfaceComponentData(Component.InPlaybackOverlay)
