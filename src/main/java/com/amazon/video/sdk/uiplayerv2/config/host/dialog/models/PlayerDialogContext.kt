package com.amazon.video.sdk.uiplayerv2.config.host.dialog.models

/**
 * Model corresponding to the dialog data that playerSDK exposes to the service.
 * gets mapped into the corresponding fragment or container used for display
 * @property title, text to display as title. Nullable as some DDMs don't require it
 * @property body, content to display
 * @property buttons, button config with custom text and action
 * @property reason, DDM agnostic info about the error
 */
data class PlayerDialogContext(
    val title: String?,
    val body: String,
    val buttons: List<PlayerDialogButtonModel>,
    val reason: DialogReason,
    val cancelable: Boolean = false
)
