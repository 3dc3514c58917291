/*
 * A skip card navigation holding the card type and an input, always typed as SkipCard. The input
 * uses ContinuousPlayInputOption, the same option type as ContinuousPlayNavigation.
 */
package com.amazon.video.sdk.player.reporting.interaction

import com.amazon.video.sdk.player.reporting.interfacebody.ContinuousPlayInputOption
import com.amazon.video.sdk.player.reporting.interfacebody.SkipCardType

data class SkipCardNavigation(
    val input: ContinuousPlayInputOption,
    val cardType: SkipCardType
) : Navigation(type = Interaction.NavigationType.SkipCard)
