package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.SkipCard
data class SkipCardComponent(
    val cardType: SkipCardType,
) : InterfaceComponentData(Component.SkipCard)
