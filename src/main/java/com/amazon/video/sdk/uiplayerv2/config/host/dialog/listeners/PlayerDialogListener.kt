package com.amazon.video.sdk.uiplayerv2.config.host.dialog.listeners

import com.amazon.video.sdk.uiplayerv2.config.host.dialog.models.PlayerDialogContext

/**
 * Listener provided by the host to allow the player to expose callbacks
 */
interface PlayerDialogListener {
    /**
     * invoked when host receives the callback with data corresponding to onShow
     * IE: may dismiss any loading overlays and surface the error dialog
     */
    fun onShow(context: PlayerDialogContext)

    /**
     * invoked when host receives the callback with data corresponding to onHidden
     * IE: may hide any loading overlays
     */
    fun onHide(context: PlayerDialogContext)
}
