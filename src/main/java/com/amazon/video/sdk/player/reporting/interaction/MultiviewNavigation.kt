/*
 * Describes a multiview navigation by its input option and an optional content id, always typed as
 * Multiview.
 */
package com.amazon.video.sdk.player.reporting.interaction

import com.amazon.video.sdk.player.reporting.interfacebody.MultiviewInputOption

data class MultiviewNavigation(
    val input: MultiviewInputOption,
    val contentId: String?
): Navigation(type = Interaction.NavigationType.Multiview)
