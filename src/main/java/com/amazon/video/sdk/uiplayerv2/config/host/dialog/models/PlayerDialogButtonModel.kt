package com.amazon.video.sdk.uiplayerv2.config.host.dialog.models

/**
 * contains configuration provided by service owner specifying the actual label for a specific button
 * ex: "Try Again", "Watch Again", etc
 *
 * @property text, text label to display in the button
 * @property action, method to invoke when the action is callen
 * corresponding to this configuration
 */
data class PlayerDialogButtonModel (
    val text: String,
    val action: () -> Unit
)
