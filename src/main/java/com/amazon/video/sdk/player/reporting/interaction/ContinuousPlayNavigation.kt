/*
 * Records a continuous-play navigation typed as ContinuousPlay. Only input and refMarker are
 * required; the other four fields may be null when unknown.
 */
package com.amazon.video.sdk.player.reporting.interaction

import com.amazon.video.sdk.player.reporting.interfacebody.ContinuousPlayInputOption

data class ContinuousPlayNavigation(
    val input: ContinuousPlayInputOption,
    val refMarker: String,
    val continuousPlayName: String?,
    val continuousPlayType: ContinuousPlayType?,
    val titleSelection: String?,
    val timeRemainingSec: Int?
) : Navigation(type = Interaction.NavigationType.ContinuousPlay)
