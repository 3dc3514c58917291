/*
 * Extends UIPlayer with a Compose-rendered player and two calls taking a ContentConfig. The chrome
 * setter takes a whole ChromeConfig, while the getter returns just its ChromeExperience.
 */
package com.amazon.video.sdk.uiplayerv2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amazon.video.sdk.UIPlayer
import com.amazon.video.sdk.player.ContentConfig

interface UIPlayerV2 : UIPlayer {
    @Composable
    fun PlayerComposable(modifier: Modifier)

    fun load(contentConfig: ContentConfig)

    fun start(contentConfig: ContentConfig)

    fun setChromeConfig(chromeConfig: ChromeConfig)
    fun getChromeExperience(): ChromeExperience
}
