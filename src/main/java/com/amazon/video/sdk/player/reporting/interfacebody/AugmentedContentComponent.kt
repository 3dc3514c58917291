package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.AugmentedContent
data class AugmentedContentComponent(
    val augmentedContentType: AugmentedContentType,
) : InterfaceComponentData(Component.AugmentedContent)
