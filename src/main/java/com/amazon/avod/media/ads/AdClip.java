package com.amazon.avod.media.ads;

import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.ads.api.Extension;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.CacheStatus;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents an ad clip for a piece of content.
 */
public interface AdClip {

    /**
     * @return the unique ad id of the ad clip.
     */
    @Nullable
    String getAdId();

    /**
     * @return  {@link com.amazon.avod.ads.api.AdClipType}  specifies aux/primary ad clip type
     */
    AdClipType getAdClipType();

    /**
     * @return the unique creative id of the ad clip.
     */
    @Nullable
    String getCreativeId();

    /**
     * @return Id of the ad server
     */
    @Nullable
    String getAdSystem();

    /**
     * @return list of extensions in the ad clip
     */
    @Nonnull
    List<Extension> getExtensions();

    /**
     * @return Absolute duration of the ad clip.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * @return {@link TimeSpan} The start time of the ad-clip in the main-content
     */
    @Nonnull
    TimeSpan getAdClipStartTime();

    /**
     * Returns the type of the content that is being played in the ad clip.
     * @return content (or media) type.
     */
    @Nullable
    String getContentType();

    /**
     * Returns the content sub type of the content.
     * @return the content sub type.
     */
    @Nullable
    String getContentSubType();

    /**
     * @return the info url of the ad clip.
     */
    @Nullable
    String getInfoUrl();

    /**
     *
     * @return whether the info url has http or https set as protocol
     */
    boolean infoUrlIsSafe();

    /**
     * Schedules the timeline events of this ad clip with the primary player.
     * @param timelineMonitor Monitor for playhead time
     * @param primaryPlayer the primary VideoPlayer
     * @param eventReporter For reporting back events through primary channel
     * @param ivaClipType type of the IVA clip
     */
    void scheduleTimelineEventsWithPrimaryPlayer(@Nonnull final TimelineMonitor timelineMonitor,
                                                        @Nonnull final VideoPlayer primaryPlayer,
                                                        @Nonnull final PlaybackEventReporter eventReporter,
                                                        @Nonnull final String ivaClipType);

    /**
     * @return true if the ad clip was played.
     */
    boolean isPlayed();

    /**
     * Clear up preloaded content of this ad.
     */
    void clearPreloadedContent();

    /**
     * @return the list of beacons that was fired for the ad clip.
     */
    @Nonnull
    List<VastTrackingEventType> getAdBeaconsFired();

    /**
     * Sends the error associated with the ad.
     *
     * @param adInfoErrorCode     Error code for the failure, can be one of the enums defined in
     *                            {@link com.amazon.avod.ads.api.AdInfoErrorCode}
     */
    void sendError(final AdInfoErrorCode adInfoErrorCode);

    /**
     * @return {@link com.amazon.avod.ads.parser.vast.IvaVastExtension} if it exists for the ad-clip otherwise return {@code null}
     */
    @Nullable
     IvaVastExtension getIvaVastExtension();

    /**
     * Send complete beacon
     * @param controllerId id of the controller used by the registry to
     *                    control the beacons that gets fired.
     */
    void sendCompleteEvent(String controllerId);

    /**
     * Send add-to-watch-list event from this ad-clip
     */
    void sendAddToWatchListClickedEvent();

    /**
     * controllerId plays the same role as in sendCompleteEvent: the registry uses it to decide
     * which beacons get fired.
     */
    void sendSkipClipEvent(final String controllerId);

    /**
     * controllerId has the same meaning as for the other beacon events, so the registry can
     * control this beacon.
     */
    void sendCloseEvent(final String controllerId);

    /**
     * Pairs with sendPauseEvent, and both take the same controllerId that the registry uses to
     * control beacon firing.
     */
    void sendResumeEvent(final String controllerId);

    /**
     * Pairs with sendResumeEvent, and both take the same controllerId that the registry uses to
     * control beacon firing.
     */
    void sendPauseEvent(final String controllerId);

    /**
     * Pairs with sendMuteEvent, and both take the same controllerId that the registry uses to
     * control beacon firing.
     */
    void sendUnmuteEvent(final String controllerId);

    /**
     * Pairs with sendUnmuteEvent, and both take the same controllerId that the registry uses to
     * control beacon firing.
     */
    void sendMuteEvent(final String controllerId);

    /**
     * Preloads the ad clip.
     *
     * @param preloadTime TimeSpan indicating when the parent class is expecting to get a preload signal back
     * @param cancelPreload if true, should cancel any pending preloads
     * @param reason Reasoning behind preload request, for logging only
     */
   void preload(final TimeSpan preloadTime, final boolean cancelPreload, final String reason);

    /**
     * @return true if {@link AdClip} is prepared otherwise false.
     */
    boolean isPrepared();

    /**
     * Sends  sendInfoUrlClickedEvent event when user clicks on ad link.
     */
    void sendInfoUrlClickedEvent();

    /**
     *
     * @param controllerId id of the controller used by the registry to
     *                    control the beacons that gets fired.
     * @param adId id of the ad
     */
    void sendStartEvent(final String controllerId, final String adId);

    /**
     * @param adClipSimidCreativeJSHandler handler for the creative js
     */
    void preloadCreative(@Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler);


    /**
     * @return Player of this ad clip.
     */
    @Nullable
    VideoPlayer getPlayer();

    /**
     * Check if the AdClip has an ad feedback extension.
     * @return {@link boolean} true - to show feedback option
     */
    boolean hasAdFeedbackExtension();

    /**
     * Check is Ad supports Go-ad-free option.
     * @return {@link boolean} true - if the ad supports Go-ad-free.
     */
    boolean hasGoAdFreeExtension();

    /**
     * Check if the Ad supports Add to Watchlist option.
     * @return {@link boolean} true - if the ad supports Add to Watchlist.
     */
    boolean isAddToWatchListEnabled();

    /**
     * @return AdSkipInfo from AdServer.
     */
    @Nullable
    AdSkipInfo getAdSkipInfo();

    /**
     *
     * @param playheadPosition playhead in which AdClip remaining duration is fetched
     * @return remaining duration of AdClip
     */
    TimeSpan getRemainingAdClipDuration(final long playheadPosition);

    /**
     * Declared non-null, so callers may read the cache status without a null check, including
     * before the clip is prepared.
     */
    @Nonnull
    CacheStatus getCacheStatus();
}
