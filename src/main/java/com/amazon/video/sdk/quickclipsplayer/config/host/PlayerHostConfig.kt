package com.amazon.video.sdk.quickclipsplayer.config.host

import com.amazon.video.sdk.quickclipsplayer.config.host.controls.PlayerHostControls
import com.amazon.video.sdk.uiplayerv2.config.host.dialog.PlayerHostDialogController

/**
 * The [PlayerHostConfig] contains a set of host configuration components which can be fine-tuned by
 * the Player host/consumer of the QuickClips Player.
 *
 * @property hostDialogController The [PlayerHostDialogController] which is responsible for handling interactions from
 * Player dialog elements to host events.
 * @property playerHostControls Contains the actions which may be triggered from the Player host/consumer.
 */
public data class PlayerHostConfig(
    public val hostDialogController: PlayerHostDialogController,
    public val playerHostControls: PlayerHostControls
)
