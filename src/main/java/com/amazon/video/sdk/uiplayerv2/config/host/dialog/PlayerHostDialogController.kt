package com.amazon.video.sdk.uiplayerv2.config.host.dialog

import com.amazon.video.sdk.uiplayerv2.config.host.dialog.listeners.PlayerDialogListener
import com.amazon.video.sdk.uiplayerv2.config.host.dialog.models.PlayerDialogContext

/**
 * Model representing all actions that the host may wish to receive callbacks for
 */
interface PlayerHostDialogController {

    /**
     * method to initialize and present the dialog to customers
     * will determine the best method to present UI based on current Device Display Model
     */
    fun requestShow(
        dialogContext: PlayerDialogContext,
        listener: PlayerDialogListener
    )
}
