package com.amazon.video.sdk.uiplayerv2.config.host

import com.amazon.video.sdk.uiplayer.ui.NextUpLauncher
import com.amazon.video.sdk.uiplayerv2.config.host.casting.PlayerHostCastingController
import com.amazon.video.sdk.uiplayerv2.config.host.controls.PlayerHostControls
import com.amazon.video.sdk.uiplayerv2.config.host.dialog.PlayerHostDialogController

/**
 *
 * Host configuration of the uiPlayer
 * @param hostDialogController, interface for the host to notify for any dialog
 * @param playerHostControls, interface for the host to get notified for any
 *  playerSDK controls triggered by an action from customer
 * @param castingController, for hosts to provide "init callback" details to the player
 *
 */
data class PlayerHostConfig(
    val hostDialogController: PlayerHostDialogController,
    val playerHostControls: PlayerHostControls,
    val castingController: PlayerHostCastingController? = null,
    val nextUpLauncher: NextUpLauncher,
)
