package com.amazon.video.sdk.quickclipsplayer

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.amazon.video.sdk.UIPlayer

/**
 * Instance-based Quick Clips Player interface.
 *
 * @see UIPlayer for base standard player capabilities.
 */
interface QuickClipsPlayer : UIPlayer {
    /**
     * Root player composable renderer.
     *
     * @param modifier Modifier to be applied to the player viewport.
     */
    @Composable
    fun QuickClipsPlayerComposable(modifier: Modifier)

    /**
     * Load configuration for the quick clips player.
     *
     * @param clipConfigs List of clip configurations to load into the queue.
     */
    fun load(clipConfigs: List<ClipConfig>)

    /**
     * Start playback of the quick clips.
     *
     * @param clipConfigs List of clip configurations to play.
     */
    fun start(clipConfigs: List<ClipConfig>)

    /**
     * Update QuickClips player mode.
     *
     * @param mode New player mode to switch to
     */
    fun updateQuickClipsMode(mode: QuickClipsMode)
}
