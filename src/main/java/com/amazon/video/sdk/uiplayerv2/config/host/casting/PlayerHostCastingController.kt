package com.amazon.video.sdk.uiplayerv2.config.host.casting

/**
 * Model representing all actions that the host may wish to receive callbacks for
 */
interface PlayerHostCastingController {
    /**
     * method to initialize and present the companion mode fragment to customers
     * will determine the best method to present UI based on current DDM
     */
    fun requestShow(
        listener: PlayerCastingListener,
        context: PlayerCompanionModeContext
    )
}
