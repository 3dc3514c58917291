package com.amazon.avod.media.playback.iva;

import android.webkit.JavascriptInterface;

import javax.annotation.Nonnull;

/**
 * This interface exposes a way for the HTML/JS running in the WebView to communicate with Android
 */
public interface CTAHandlerActionProviderPlayerAdapter {
    /**
     * Sends a message from the action provider to the CTA handler asynchronously
     */
    @JavascriptInterface
    void sendAsyncMessageToCTAHandler(@Nonnull String message);

    /**
     * Message from the IVA web client for which the CTA handler expects a reply.
     *
     * {@link #sendAsyncMessageToCTAHandler} is preferred to this where a reply is not needed.
     */
    @JavascriptInterface
    String sendSyncMessageToCTAHandler(@Nonnull String message);

    /**
     * Sends the provided message to the action provider web client.
     */
    @JavascriptInterface
    void sendMessageToActionProvider(@Nonnull String message);
}
