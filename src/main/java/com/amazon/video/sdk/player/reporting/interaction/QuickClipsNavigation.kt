/*
 * A quick clips navigation that pairs an action with the page index, always typed as QuickClips.
 */
package com.amazon.video.sdk.player.reporting.interaction

data class QuickClipsNavigation(
    val action: QuickClipsActionOption,
    val pageIndex: Int,
) : Navigation(type = Interaction.NavigationType.QuickClips)
