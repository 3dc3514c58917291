package com.amazon.video.sdk.uiplayer.ui.dialog

/**
 * Properties of a {@link DismissibleDialogContext} button.
 *
 * @param textId The string resource ID for the button text.
 * @param action The function executed when the button is pressed.
 * @param dismissesForever If true, then the parent dismissible dialog is marked as "dismiss forever"
 * when this button is pressed.
 * @param refMarkerId The string resource ID of the reference marker code, or null for none.
 */
data class DismissibleDialogButtonProps(
        val textId: Int,
        val action: () -> Unit,
        val dismissesForever: Boolean,
        val refMarkerId: Int?
)
