package com.amazon.video.sdk.uiplayerv2.config.host.casting

/**
 * Listener provided by the host to allow the player to expose callbacks
 */
interface PlayerCastingListener {
    /**
     * invoked when host receives the callback with data corresponding to onLoading
     * IE: may dismiss the casting fragment and show a loading overlay
     */
    fun onLoading()

    /**
     * invoked when host receives the callback with data corresponding to onShow
     * IE: may dismiss any loading overlays and surface the casting fragment
     */
    fun onShow()

    /**
     * invoked when host receives the callback with data corresponding to onHidden
     * IE: may hide any loading overlays
     */
    fun onHide()
}
