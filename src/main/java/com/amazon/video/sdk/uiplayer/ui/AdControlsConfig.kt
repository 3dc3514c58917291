package com.amazon.video.sdk.uiplayer.ui

import android.view.View
import android.webkit.WebViewClient

/**
 * Callbacks for PlayerView to handle some ad special cases around fullscreen, PiP and in-stream shopping.
 *
 * @param orientationRequested Called when PlayerView needs to request a new device orientation.
 * @param isInPictureInPictureMode Returns true iff the visual surface is in PiP mode. Otherwise false.
 * @param isStoreAvailable Whether the store app is available.
 * @param launchStore Launches the store app with a given URL.
 * @param getWindowDecorView Returns the activity's main decorView.
 * @param getWebViewClient Returns the [WebViewClient] to use for shopping web views.
 * @param adFreeSignupInPlaybackLaunch Launches the ad-free signup flow during playback.
 */
data class AdControlsConfig(
    val orientationRequested: (Int) -> Unit,
    val isInPictureInPictureMode: () -> Boolean,
    val isStoreAvailable: () -> Boolean,
    val launchStore: (String) -> Unit,
    val getWindowDecorView: () -> View,
    val getWebViewClient: () -> WebViewClient,
    val adFreeSignupInPlaybackLaunch: (String, String) -> Unit
)
