package com.amazon.video.sdk

import com.amazon.video.sdk.quickclipsplayer.QuickClipsConfig
import com.amazon.video.sdk.quickclipsplayer.QuickClipsPlayer
import com.amazon.video.sdk.uiplayer.UIPlayerConfig
import com.amazon.video.sdk.uiplayer.UIPlayerFeature
import com.amazon.video.sdk.uiplayerv2.UIPlayerV2
import com.amazon.video.sdk.uiplayerv2.UIPlayerV2Config

/**
 * Api for an UI Player SDK. Interface exposes access to UI players.
 *
 */
interface UIPlayerSdk : PlayerSdk {
    /**
     * Get the [UIPlayerFeature] object.
     * <br></br><em><b>Important</b>: When receiving a PlaybackEvent, either re-fetch the Player or
     * mute the old reference depending on your use case.</em><br></br>
     */
    fun getUIPlayerFeature(config: UIPlayerConfig): UIPlayerFeature

    /**
     * Gets a QuickClipsPlayer for the given config
     *
     * The caller uses the returned (QuickClipsPlayer) in order to interact with the player.
     *    ex. quickClipsPlayer.play()
     */
    suspend fun getQuickClipsPlayer(config: QuickClipsConfig): QuickClipsPlayer?

    /**
     * Handle the [UINotification] received while using the app
     * Eg. App refreshes subscription and you want the player to learn about it
     */
    fun handleNotification(commandType: String, payload: String)

    /**
     * Get the [UIPlayer] by playerId
     *
     */
    fun getUIPlayerById(id: String): UIPlayer?

    /**
     * Gets a UIPlayerV2 for the given config.
     *
     * The caller uses the returned (UIPlayerV2) in order to interact with the player.
     *     ex: uiPlayer.play()
     */
    suspend fun getUIPlayerV2(config: UIPlayerV2Config): UIPlayerV2?
}
