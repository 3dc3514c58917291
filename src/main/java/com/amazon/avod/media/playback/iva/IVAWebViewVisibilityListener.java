package com.amazon.avod.media.playback.iva;

/**
 * Notified when the WebView has been hidden or shown. The WebView may be hidden/shown
 * asynchronously, so these callbacks tell the caller that the actions have completed.
 */
public interface IVAWebViewVisibilityListener {
    /**
     * Called when showing the WebView is completed.
     */
    public void onWebviewShown();

    /**
     * Called when hiding the WebView is completed.
     */
    public void onWebviewHidden();
}
