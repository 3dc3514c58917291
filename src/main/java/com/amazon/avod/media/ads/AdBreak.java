package com.amazon.avod.media.ads;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents an ad break for a piece of content.
 */
public interface AdBreak {

    /**
     * @return a list of {@link com.amazon.avod.media.ads.AdClip} contained in this ad break
     */
    @Nonnull
    List<AdClip> getClips();

    /**
     * @return a list of {@link com.amazon.avod.media.ads.AdClip} contained in this ad break excluding black frame clips
     */
    @Nonnull
    List<AdClip> getClipsExcludingBlackFrames();

    /**
     * @return a list of auxiliary {@link com.amazon.avod.media.ads.AdClip} contained in this ad break
     */
    @Nonnull
    List<AdClip> getAuxClips();

    /**
     * @return {@code true} when this ad-break contains aux ad-clips otherwise {@code false}
     * */
    boolean containAuxClips();

    /**
     * @return True if all ad clips in this ad break are aux clips otherwise {@code false}
     */
    boolean areAllAuxClips();

    /**
     *
     * @return True if there exists atleast one aux clip otherwise {@code false}
     */
    boolean hasAuxClip();

    /**
     *
     * @return Duration of the ad break excluding aux clips.
     */
    @Nonnull
    TimeSpan getDurationExcludingAux();

    /**
     * Start time leaving out aux clips, the same exclusion getDurationExcludingAux applies. It
     * must not return null, even for a break where areAllAuxClips is true.
     */
    @Nonnull
    TimeSpan getRelativeStartTimeExcludingAux();

    /**
     *
     * @return First Aux {@link AdClip} otherwise {@code null} if there is no aux clip in this ad-break.
     */
    @Nullable
    AdClip getFirstAuxClip();

    /**
     * This method returns the absolute start time, which is the time when the ad
     * break starts in the entire presentation timeline.
     *
     * @return the absolute start time of the ad break in the entire presentation timeline.
     */
    @Nonnull
    TimeSpan getAbsoluteStartTime();

    /**
     * This method returns the time, relative to the start of content, that a given ad break starts.
     *
     * @return Relative start time of the ad break from the start of the presentation i.e the ad
     * playout offset from the content.
     */
    @Nonnull
    TimeSpan getRelativeStartTime();

    /**
     * This method returns the absolute start time of the ad break, excluding black frames if any.
     *
     * @return the absolute start time of the ad break excluding black frames.
     */
    @Nonnull
    TimeSpan getAbsoluteStartTimeExcludingBlackFrames();

    /**
     * @return the start time of this ad break.
     */
    @Deprecated
    @Nonnull
    TimeSpan getStartTime();

    /**
     * @return Absolute duration of the ad break.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * Duration with both black frame clips and aux clips removed, combining the exclusions of
     * getClipsExcludingBlackFrames and getDurationExcludingAux. It is declared non-null, so a
     * break whose clips are all excluded still has to return a TimeSpan.
     */
    @Nonnull
    TimeSpan getDurationExcludingBlackFramesAndAux();

    /**
     * @return {@link AdPositionType} Type of ad break (PREROLL, MIDROLL, etc.)
     */
    @Nonnull
    AdPositionType getAdPositionType();

    /**
     * @return the unique ID of the ad break.
     */
    @Nullable
    String getId();

    /**
     * @return true if the ad break was played.
     */
    boolean isPlayed();

    /**
     * @return true if the ad break is in progress.
     */
    boolean isAdBreakInProgress();

    /**
     * @param adBreakInProgress whether the ad break is in progress.
     */
    void setAdBreakInProgress(boolean adBreakInProgress);

    /**
     * @return {@code true} if the ad break has a pending seek over.
     */
    boolean isAdBreakSeekOverScheduled();

    /**
     * Sends the event for ad break start.
     */
    void sendAdBreakStart();

    /**
     * Sends the event for ad break {@link AdBreak} end event
     */
    void sendAdBreakEnd();

    /**
     * Sends the error associated with ad break.
     *
     * @param adBreakErrorCode Error code for the failure
     * @param description Description of the failure.
     */
    void sendError(final AdBreakErrorCode adBreakErrorCode, final String description);


    /**
     * @return {@code true} if AdBreak is scheduled to be played
     */
    boolean isAdBreakScheduled();

    /**
     * @return AdServer Id
     */
    @Nullable
    String getAdSystem();

    /**
     * Iterates over the specified clips and finds the first one that haven't played.
     * @return {AdClip}
     */
    @Nullable
    AdClip findNextUnplayedClip();

    /**
     * The time when an ad is 'triggered'.
     *
     * @return Time when the ad break is scheduled to be shown, null if this is indicative of an ad
     * that was never triggered.
     */
    @Nullable
    TimeSpan getAdTriggeredTimestamp();

    /**
     * Sets the time of trigger of the ad break as per above method.
     *
     */
    void setAdTriggeredTimeStamp(@Nonnull TimeSpan adTriggeredTimestamp);

    /**
     * schedules the AD for seek over
     *
     * @param seekPosition position that the main video timeline will seek to
     * @param primaryVideoPlayer The primary VideoPlayer that controls the seek over behavior
     * @param timelineMonitor Monitor for playhead time
     * @param eventReporter For reporting back events through primary channel
     * @param pmetReporter For reporting pmet metrics
     */
    void scheduleAdBreakSeekOver(final TimeSpan seekPosition,
                                @Nonnull final VideoPlayer primaryVideoPlayer,
                                @Nonnull final TimelineMonitor timelineMonitor,
                                @Nonnull final PlaybackEventReporter eventReporter,
                                @Nonnull final PlaybackPmetMetricReporter pmetReporter);

    /**
     * Preloads the Ad breaks and clips within it.
     *
     * @param preloadTime TimeSpan indicating when the parent class is expecting to get a preload signal back
     * @param cancelPreload if true, should cancel any pending preloads
     * @param reason Reasoning behind preload request, for logging only
     */
    void preload(TimeSpan preloadTime, boolean cancelPreload, String reason);

    /**
     * Marks that {@link AdBreak} scheduling has happened.
     */
    void adBreakScheduled();

    /**
     * @return the IVA clips of this ad break.
     */
    @Nonnull
    Set<AdClip> getIvaClips();

   /**
     * Sets the creative js execution handler for the AdClip
     * @param adClipSimidCreativeJSHandler handler for the creative js
     */
    void setIvaCreativeJSHandler(@Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler);

    /**
     *
     * @param currentPlayheadPosition playhead in which AdBreak remaining duration is fetched
     * @return remaining duration of AdBreak
     */
    TimeSpan getRemainingAdDuration(final long currentPlayheadPosition);
}
