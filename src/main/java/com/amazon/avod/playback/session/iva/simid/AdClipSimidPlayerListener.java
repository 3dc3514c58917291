package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.media.playback.iva.IVAWebViewVisibilityListener;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface between the client and the Player
 * Allows player to send messages back to client
 */
public interface AdClipSimidPlayerListener {
    /**
     * @return the interface allows player to execute webview show, hide and other visibility change
     * events, which is invoked in native layer. And client implements the interface to execute
     * show and hide webview events.
     */
    public IVAWebViewVisibilityListener getWebviewVisibilityListener();

    /**
     * @return the actual latesst ad current time, which can be used by client to display
     * on player progress bar.
     */
    public double getAdRelativeCurrentTime();

    /**
     * @return the ad duration.
     */
    public double getAdDuration();

    /**
     * @return the ad start time in the ad pod relative to the ad pod duration.
     */
    public double getAdStartTime();

    /**
     * @return The current state of this ad clip simid
     */
    @Nonnull
    public AdClipSimidState getAdClipSimidState();

    /**
     * Sets the ad clip simid state
     * @param state the ad clip simid state to update to
     */
    public void setAdClipSimidState(final AdClipSimidState state);

    /**
     * Sets visibility callback to be code to run to WebView when the app is
     * backgrounded or foregrounded
     */
    public void initVisibilityObserverListener();

    /**
     * The player handler looks implementations up by clip id. It compares getAdClipSimidState with
     * PLAYING before showing the WebView, and it takes getMediaState's current time and duration
     * from this listener.
     */
    public void startDelayedCreative();

    /**
     * Reports that a fatal error occurred
     */
    public void reportFatalError(@Nonnull final IVAErrorCode errorCode, @Nullable final String errorMessage);

    /**
     * Invoke reportTracking calll from client implementation
     * @param trackingUrls URL to describe report tracking
     */
    public void reportTrackers(@Nonnull final List<URL> trackingUrls);
}
