package com.amazon.video.sdk.player.reporting.interfacebody

import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody.Component

// Component.MaturityRating
data class MaturityRatingComponent(
    val maturityRating: String?,
) : InterfaceComponentData(Component.MaturityRating)
