/*
 * Records a click on a named UI element with an optional selection; unlike the navigation records,
 * it has no base class.
 */
package com.amazon.video.sdk.player.reporting.interaction

data class UiClick(val uiElement: String, val elementSelection: String?)
