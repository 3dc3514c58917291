/*
 * Open base class for navigation records; each subclass passes its fixed NavigationType to the
 * constructor.
 */
package com.amazon.video.sdk.player.reporting.interaction

open class Navigation(
    open val type: Interaction.NavigationType
)
