package com.amazon.video.sdk.uiplayer.ui

/**
 * Abstraction layer for NextUp. Your media player integration should implement this interface.
 */
interface NextUpLauncher {
    /**
     * Launches NextUp
     * @param nextUpContext The content context to render
     */
    fun launchNextUp(nextUpContext: NextUpContext)
}
