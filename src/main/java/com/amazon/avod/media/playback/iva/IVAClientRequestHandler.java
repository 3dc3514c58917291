package com.amazon.avod.media.playback.iva;

import javax.annotation.Nonnull;

/**
 * Requests from the IVA web client (HTML/JS) that are handled on the Android side.
 */
public interface IVAClientRequestHandler extends CTAHandlerActionProviderPlayerAdapter {
    /**
     * Each call reads one value of the current player state. The names match the muted, paused,
     * ended, volume and fullscreen fields of GetMediaStateResponse; note that volume is a float
     * here but a double there.
     */
    boolean getMediaStateIsPlayerMuted();
    boolean getMediaStateIsPlayerPaused();
    boolean getMediaStateIsPlayerEnded();
    float getMediaStatePlayerVolume();
    boolean getMediaStateIsPlayerFullscreen();

    /**
     * Displays the current webview.
     * @param listener {@link IVAWebViewVisibilityListener}, handles event onWebviewShown
     */
    void showWebview(@Nonnull IVAWebViewVisibilityListener listener);

    /**
     * Hides the current webview
     * @param listener {@link IVAWebViewVisibilityListener}, handles event onWebviewHidden
     * @param isError Whether hiding webview due to error
     */
    void hideWebview(@Nonnull final IVAWebViewVisibilityListener listener, boolean isError);

    /**
     * Requests that IVA playback be paused.
     * @return Indication of success in pausing playback.
     */
    boolean requestPause();

    /**
     * Requests that IVA playback be resumed.
     * @return Indication of success in playing.
     */
    boolean requestPlay();

    /**
     * Requests a navigation to a URL.
     * @param uri URI to navigate to
     * @return If we can navigate to the uri
     */
    boolean requestNavigation(@Nonnull String uri);

    /**
     * Report a timer metric
     *
     * @param metric metric to record
     * @param time value to emit
     */
    void reportTimerMetric(@Nonnull final String metric, final long time);

    /**
     * Report a counter metric
     *
     * @param counterMetricName metric name
     */
    void reportCounterMetric(@Nonnull final String counterMetricName);
}
