package com.amazon.video.sdk.uiplayer.ui.dialog

/**
 * Context data used to populate an error dialog.
 *
 * @property title The dialog title, may be null.
 * @property postAction If specified, executes the function when the dialog no longer display.
 * @property additionalInformation Extra information that you want to track
 */
class ErrorDialogContext(
        val title: String? = null,
        val postAction: (() -> Unit)? = null,
        val additionalInformation: MutableMap<String, String>? = null
)
