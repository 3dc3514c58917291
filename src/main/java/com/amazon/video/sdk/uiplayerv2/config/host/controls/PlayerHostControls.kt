package com.amazon.video.sdk.uiplayerv2.config.host.controls

/**
 * PlayerHostConfig requires this, unlike the optional casting controller. The player calls these
 * methods when a customer action needs the host to act, such as exiting playback.
 */
interface PlayerHostControls {
    /**
     * Player should call this function to launch GO Ad free onboarding with the highest priority.
     * Host could decide when to launch onboarding based on clickstreamRef and title id
     * @param clickStreamRef, clickstream that help determine host offer, that is defined by host
     * @param titleId, app's title id
     */
    fun launchGoAdFree(
        clickStreamRef: String,
        titleId: String
    )

    /**
     * Player should call this function to
     * notify host that playback should exit
     */
    fun requestPlaybackExit()

    /**
     * Player should call this function to open webview views
     * with the highest priority.
     * Host could decide how to handle that URL
     * @param url, WebView url
     */
    fun launchWebView(url: String)
}
