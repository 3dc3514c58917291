package com.amazon.video.sdk.uiplayer.ui

/**
 * Possible view states the player can be in.
 */
enum class ViewState {
    /**
     * Default view. Player controls are visible.
     */
    Default,

    /**
     * Only the video surface is visible, no player controls.
     */
    OnlySurface,

    /**
     * Player should be rendered in PiP mode, either if it is the current mode or if it should
     * enter in PiP.
     */
    PictureInPicture,

    /**
     * Player should be rendered in MultiWindow mode, either if it is the current mode or if it
     * should enter the MultiWindow mode.
     */
    MultiWindow
}
