package com.amazon.avod.playback.session.iva.simid;

import android.webkit.JavascriptInterface;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.media.playback.iva.IVAClientRejectResponse;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Methods that are executed on the player are represented by this interface that can be exposed to
 * the javascript executing on the IvaWebView.
 */
public interface CreativeToPlayerSimidApi extends SimidApi {

    /**
     * Creative request for navigation event to open.
     *
     * May be open in the Player WebView, or a web browser depending on the implementation
     *
     * @param creativeId The creative identifying identifier
     * @param url The url for the new page
     */
    @JavascriptInterface
    default String requestNavigation(@Nonnull final String creativeId,
                                     @Nonnull final String url) {
        // Default answer for any request this player does not handle: a reject response is
        // returned, so the creative's promise is rejected rather than left waiting.
        // Implementations override only the requests they support.
        return simidMethodNotSupported();
    }

    /**
     * Report a clickthrough to the player
     *
     * @param creativeId The creative identifying identifier
     * @param url The url clicked
     */
    @JavascriptInterface
    default String clickThru(@Nonnull final String creativeId,
                             @Nonnull final String url) {
        // Not supported unless overridden; the creative receives the same reject JSON as for every
        // other unsupported request.
        return simidMethodNotSupported();
    }

    /**
     * Pass to the player a message to collapse a nonlinear ad
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String collapseNonlinear(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Pass to the player a message to expand a nonlinear ad
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String expandNonlinear(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Request for the player to change the duration of the ad
     *
     * @param creativeId The creative identifying identifier
     * @param duration The new duration
     */
    @JavascriptInterface
    default String requestChangeAdDuration(@Nonnull final String creativeId,
                                           @Nonnull final String duration) {
        // The duration arrives as a raw string from the creative. Parsing and range checks belong
        // to the overriding implementation.
        return simidMethodNotSupported();
    }

    /**
     * Request for a change to the creative's volume
     *
     * @param creativeId The creative identifying identifier
     * @param volume The requested volume
     */
    @JavascriptInterface
    default String requestChangeVolume(@Nonnull final String creativeId,
                                       @Nonnull final String volume) {
        // The volume arrives as an unparsed string. An implementation must validate it before
        // applying it.
        return simidMethodNotSupported();
    }

    /**
     * Request for the player to make the ad clip visible and expand the container to take up the player
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String requestFullscreen(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Request for the player to make not fullscreen, sizes were passed via requestResize
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String requestExitFullscreen(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Request one or more of the Ad Client Player's dimensions to change
     *
     * @param creativeId The creative identifying identifier
     * @param dimensions The requested dimensions
     */
    @JavascriptInterface
    default String requestResize(@Nonnull final String creativeId,
                                 @Nonnull final String dimensions) {
        // The dimensions string is passed through unparsed. Rejected by default like the other
        // optional requests.
        return simidMethodNotSupported();
    }

    /**
     * Request the player to skip the ad
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String requestSkip(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Request that the player stop the creative.
     *
     * @param creativeId The creative identifying identifier
     */
    @JavascriptInterface
    default String requestStop(@Nonnull final String creativeId) {
        return simidMethodNotSupported();
    }

    /**
     * Log a message from the creative.
     *
     * @param creativeId The creative identifying identifier
     * @param params A set of parameters that follow the format in which the string is printed in logcat
     */
    void creativeLog(@Nonnull final String creativeId,
                     @Nonnull final String... params);

    /**
     * Report a fatal error in the creative.
     *
     * @param creativeId The creative identifying identifier
     * @param args additional information about the error
     */
    void fatalError(@Nonnull final String creativeId, @Nonnull final String args);

    /**
     * Report information about the ad tracking results so
     * the player can trigger the associated events.
     *
     * @param creativeId The creative identifying identifier
     * @param trackingResults the json array containing tracking results
     *
     * @return JSON string for either resolving or throwing the promise in the creative.
     */
    @JavascriptInterface
    String reportTracking(@Nonnull final String creativeId,
                          @Nonnull final String trackingResults);


    /**
     * Notify the IvaWebView that the webview should become visible/interactable.
     *
     * @param creativeId The creative identifying identifier
     */
    void showWebView(@Nonnull final String creativeId);

    /**
     * Notify the IvaWebView that the webview should become not visible/interactable.
     *
     * @param creativeId The creative identifying identifier
     */
    void hideWebView(@Nonnull final String creativeId);

    /**
     * Report information about the creative container load status
     * @param creativeId The creative identifying identifier
     * @param downloadSize The size of the HTML payload in bytes
     * @param downloadLatency The latency between when the player requested the creative and the download
     */
    void sendContainerStatus(@Nonnull final String creativeId,
                             @Nullable final Integer downloadSize,
                             @Nullable final String downloadLatency);

    /**
     * Ask the player to pause the video
     * @param creativeId The creative identifying identifier
     *
     * @return JSON string for either resolving or throwing the promise in the creative.
     */
    String pauseAd(@Nonnull final String creativeId);

    /**
     * Ask the player to resume the video
     * @param creativeId The creative identifying identifier
     *
     * @return JSON string for either resolving or throwing the promise in the creative.
     */
    String resumeAd(@Nonnull final String creativeId);

    /**
     * Request the player to provide the current media state
     * @param creativeId The creative identifying identifier
     *
     * @return JSON string for either resolving or throwing the promise in the creative.
     */
    String getMediaState(@Nonnull final String creativeId);

    /**
     * Builds the shared rejection with SIMID_METHOD_NOT_SUPPORTED_BY_PLAYER and that code's own
     * message. A new JSON string is produced on every call, so callers hold no shared state.
     */
    static String simidMethodNotSupported() {
        final IVAErrorCode iVAErrorCode = IVAErrorCode.SIMID_METHOD_NOT_SUPPORTED_BY_PLAYER;
        // The message is taken from the error code, so the code and the text sent to the creative
        // cannot disagree.
        return new IVAClientRejectResponse(iVAErrorCode, iVAErrorCode.getErrorMessage()).toJsonString();
    }
}
