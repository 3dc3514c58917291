package com.amazon.video.sdk.uiplayer.ui.dialog

/**
 * Context data used to populate a dialog.
 *
 * Contains all the properties required to populate a dialog.
 *
 * @property messageId The string resource ID for the message of the dialog.
 * @property titleId The string resource ID for the title of the dialog.
 * @property acceptButtonProps Optional. if set, display the button and apply the properties to it.
 * @property cancelButtonProps Optional. if set, display the button and apply the properties to it.
 * @property dismissForeverTextId Optional string resource ID for the "dismiss forever" text.
 * @property buttonFocusPreference Used to choose the default button focus of the dialog.
 * @property additionalInformation Extra information that you want to track
 */
data class DismissibleDialogContext(
        val messageId: Int,
        val titleId: Int,
        val acceptButtonProps: DismissibleDialogButtonProps? = null,
        val cancelButtonProps: DismissibleDialogButtonProps? = null,
        val dismissForeverTextId: Int? = null,
        val buttonFocusPreference: Int? = null,
        val additionalInformation: MutableMap<String, String>? = null
)
