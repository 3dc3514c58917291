package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.playback.session.iva.simid.message.FatalErrorArgs;
import com.amazon.avod.playback.session.iva.simid.message.PreloadArgs;

import javax.annotation.Nonnull;

/**
 * Methods that are executed on the creative are represented by this interface that can be exposed
 * to the javascript executing on the IvaWebView.
 */
public interface PlayerToCreativeSimidApi extends SimidApi {
    /**
     * Starts the ad creative.
     * @param creativeId The creative identifying identifier
     */
    void startCreative(@Nonnull final String creativeId);

    /**
     * Tell the creative that it should end and clean up as quickly as possible.
     * @param creativeId The creative identifying identifier
     * @param endCreativeCode The reason why the creative should be stopped
     */
    void endCreative(@Nonnull final String creativeId,
                     @Nonnull final EndCreativeCode endCreativeCode);

    /**
     * Send fatal error info to creative
     *
     * @param creativeId The creative identifying identifier
     * @param fatalErrorArgs The fatal error information
     */
    void fatalError(@Nonnull final String creativeId,
                    @Nonnull final FatalErrorArgs fatalErrorArgs);


    /**
     * Tell the creative that it has been moved to the background.
     * @param creativeId The creative identifying identifier
     */
    void appBackgrounded(@Nonnull final String creativeId);

    /**
     * Tell the creative that it has been moved to the foreground.
     * @param creativeId The creative identifying identifier
     * @param hasWarmedUpSession Whether the session was warmed up
     */
    void appForegrounded(@Nonnull final String creativeId,
                         final boolean hasWarmedUpSession);

    /**
     * Post the media time update event to the creative
     *
     * @param creativeId The creative identifying identifier
     * @param currentTime Current timecode of the video
     */
    void postMediaTimeUpdate(@Nonnull final String creativeId, double currentTime);

    /**
     * Post the media ended event to the creative
     *
     * @param creativeId The creative identifying identifier
     */
    void postMediaEnded(@Nonnull final String creativeId);

    /**
     * Post the media play event to the creative
     *
     * @param creativeId The creative identifying identifier
     */
    void postMediaPlay(@Nonnull final String creativeId);

    /**
     * Post the media pause event to the creative
     *
     * @param creativeId The creative identifying identifier
     */
    void postMediaPause(@Nonnull final String creativeId);

    /**
     * Post the media stalled event to the creative
     *
     * @param creativeId The creative identifying identifier
     */
    void postMediaStalled(@Nonnull final String creativeId);

    /**
     * Post the media playing event to the creative
     *
     * @param creativeId The creative identifying identifier
     */
    void postMediaPlaying(@Nonnull final String creativeId);

    /**
     * Send a log message
     * @param creativeId The creative identifying identifier
     * @param logInfo The info to include in the log
     */
    void playerLog(@Nonnull final String creativeId,
                   @Nonnull final String logInfo);

    /**
     * Let the creative know it should prepare itself to start.
     *
     * @param creativeId The creative identifying identifier
     * @param preloadArgs The initial state of the creative that it should prepare for.
     *
     */
    void preloadCreative(@Nonnull final String creativeId,
                         @Nonnull final PreloadArgs preloadArgs);
}
