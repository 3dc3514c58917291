package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.NextUpCard
data class NextUpCardComponent(
    val timeRemaining: Int,
    val refMarker: String,
    val cardType: NextUpCardType,
    val inputOptions: List<ContinuousPlayInputOption>,
) : InterfaceComponentData(Component.NextUpCard)
