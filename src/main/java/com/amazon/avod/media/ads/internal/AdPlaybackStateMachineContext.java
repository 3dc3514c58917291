package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.state.AdBreakBufferContext;
import com.amazon.avod.media.ads.internal.state.AdPlanUpdateListener;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPlayerProxy;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.session.PlaybackSessionContext;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Provides the "context" state for {@link AdPlaybackStateMachine}. That is, it maintains
 * information which all states may want to access. It is a "dumb" container, with basic functions
 * for getting and setting key pieces of state.
 *
 */
public abstract class AdPlaybackStateMachineContext {

    /**
     * The constructor sets these and never reassigns them. The state machine and player proxy
     * below are only set by initialize(), so they are null until it has run.
     */
    private final AdUriProxy mUriProxy;
    private final AdTransitioner mAdTransitioner;
    private final VideoPlayer mPrimaryVideoPlayer;
    private final DiagnosticsController mPrimaryDiagnosticsController;

    private AdManagerBasedAdClip mCurrentAdClip;
    private AdBreak mCurrentBreak;
    private AdPlaybackStateMachine mStateMachine;
    private VideoPlayerProxy mVideoPlayerProxy;
    /**
     * CopyOnWriteArraySet ignores duplicate listeners, so add returns false for one already
     * present. Each loop walks a snapshot, so a listener may add or remove listeners during a
     * callback without a ConcurrentModificationException. Every change copies the backing array.
     */
    private final Collection<AdEnabledVideoEventListener> mAdEventListeners =
            new CopyOnWriteArraySet<>();
    protected final Collection<AdPlanUpdateListener> mAdPlanUpdateListeners =
            new CopyOnWriteArraySet<>();
    private boolean mIsPrimaryContentComplete = false;
    private boolean mIsPrimaryContentStarted = false;
    private PlaybackZoomLevel mPrimaryContentZoomLevel = null;
    private VideoSpecification mVideoSpecification;
    /**
     * Both seek times start at -1 before any seek is recorded. AtomicLong makes a value written on
     * one thread visible to readers on another without locking; the plain fields in this class
     * have no such guarantee.
     */
    private final AtomicLong mSeekingIntoTime = new AtomicLong(-1);
    private final AtomicLong mSeekingOutTime = new AtomicLong(-1);
    private final AdBreakBufferContext mAdBreakBufferContext;
    private AdManagerBasedAdClip mSeekingToAdClip = null;


    /**
     * Creates an instance of the context.
     *
     * @param uriProxy the {@link AdUriProxy} to use when getting {@link AdManagerBasedAdClip}s.
     * @param adTransitioner the {@link AdTransitioner} to use during state transitions.
     * @param primaryVideoPlayer the primary {@link VideoPlayer} to play.
     * @param primaryDiagnosticsController a {@link DiagnosticsController} for actions on the primary player.
     * @param videoSpecification the {@link VideoSpecification} for the current stream.
     * @param adBreakBufferContext an {@link AdBreakBufferContext} that will hold buffering and rendering settings.
     */
    public AdPlaybackStateMachineContext(@Nonnull final AdUriProxy uriProxy,
            @Nonnull final AdTransitioner adTransitioner,
            @Nonnull final VideoPlayer primaryVideoPlayer,
            @Nonnull final DiagnosticsController primaryDiagnosticsController,
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final AdBreakBufferContext adBreakBufferContext) {

        // Each argument is checked here, so a null fails at construction with a
        // NullPointerException naming it, not later at first use.
        mUriProxy = checkNotNull(uriProxy, "uriProxy");
        mAdTransitioner = checkNotNull(adTransitioner, "adTransitioner");
        mPrimaryVideoPlayer = checkNotNull(primaryVideoPlayer, "primaryVideoPlayer");
        mPrimaryDiagnosticsController = checkNotNull(primaryDiagnosticsController,
                "primaryDiagnosticsController");
        mVideoSpecification = checkNotNull(videoSpecification, "videoSpecification");
        mAdBreakBufferContext = checkNotNull(adBreakBufferContext, "adBreakBufferContext");
    }

    /**
     * Associates this context with its {@link AdPlaybackStateMachine} and {@link VideoPlayerProxy}.
     *
     * @param stateMachine the {@link AdPlaybackStateMachine} being contextualized.
     * @param videoPlayerProxy a {@link VideoPlayerProxy} to wrap video players for use during the
     *                         {@link AdPlaybackStateMachine}'s life-cycle.
     */
    public void initialize(
            @Nonnull final AdPlaybackStateMachine stateMachine,
            @Nonnull final VideoPlayerProxy videoPlayerProxy) {

        // Until this runs, getStateMachine() and getVideoPlayerProxy() return null despite their
        // @Nonnull annotations.
        mStateMachine = checkNotNull(stateMachine, "stateMachine");
        mVideoPlayerProxy = checkNotNull(videoPlayerProxy, "videoPlayerProxy");
    }

    /**
     * @return a {@link AdBreakBufferContext} to hold buffering and rendering settings.
     */
    public AdBreakBufferContext getAdBreakBufferContext() {
        return mAdBreakBufferContext;
    }

    /**
     * @return the {@link AdPlaybackStateMachine} associated with this context
     */
    public @Nonnull AdPlaybackStateMachine getStateMachine() {
        return mStateMachine;
    }

    /**
     * Gets the currently active {@link AdBreak}.
     *
     * Will be null if no ad break is playing.
     *
     * @return the current {@link AdBreak}.
     */
    public @Nullable AdBreak getCurrentAdBreak() {
        return mCurrentBreak;
    }

    /**
     * Sets the currently active {@link AdBreak}.
     *
     * @param adBreak the active {@link AdBreak}.
     */
    public void setCurrentAdBreak(@Nullable final AdBreak adBreak) {

        // The old break's end event fires before the field changes, so listeners see the breaks in
        // end-then-begin order. Passing the break that is already current fires end and then begin
        // for it again. Passing null fires only the end event.
        if (mCurrentBreak != null) {
            for (final AdEnabledVideoEventListener listener : mAdEventListeners) {
                listener.onEndAdBreak(mCurrentBreak);
            }
        }

        mCurrentBreak = adBreak;

        if (mCurrentBreak != null) {
            for (final AdEnabledVideoEventListener listener : mAdEventListeners) {
                listener.onBeginAdBreak(mCurrentBreak);
            }
        }
    }

    /**
     * Sets the currently active {@link AdManagerBasedAdClip}.
     * @param adClip the active {@link AdManagerBasedAdClip}.
     */
    public void setCurrentAdClip(@Nullable final AdManagerBasedAdClip adClip)
    {
        // Same ordering as setCurrentAdBreak: the previous clip ends before the new clip begins.
        // Re-setting the same clip fires both events again, and null fires only the end event.
        if (mCurrentAdClip != null)
        {
            for (final AdEnabledVideoEventListener listener : mAdEventListeners)
            {
                listener.onEndAdClip(mCurrentAdClip);
            }
        }
        mCurrentAdClip = adClip;
        if (mCurrentAdClip != null)
        {
            for (final AdEnabledVideoEventListener listener : mAdEventListeners)
            {
                listener.onBeginAdClip(mCurrentAdClip);
            }
        }
    }

    /**
     * Gets the currently active {@link AdManagerBasedAdClip}.
     *
     * Will be null if no ad clip is playing.
     *
     * @return the current {@link AdManagerBasedAdClip}.
     */
    public @Nullable AdManagerBasedAdClip getCurrentAdClip() {
        return mCurrentAdClip;
    }

    /**
     * @param isContentComplete true, if the primary content is complete. Otherwise, false.
     */
    public void setPrimaryContentComplete(final boolean isContentComplete) {
        mIsPrimaryContentComplete = isContentComplete;
    }

    /**
     * @return true, if the primary content is marked complete. Otherwise, false.
     */
    public boolean isPrimaryContentComplete() {
        return mIsPrimaryContentComplete;
    }

    /**
     * @return the {@link VideoPlayerProxy} to which players interface.
     */
    public @Nonnull VideoPlayer getVideoPlayerProxy() {
        return mVideoPlayerProxy;
    }

    /**
     * @return the overall {@link AdPlan}.
     */
    public abstract @Nonnull AdPlan getPlan();

    /**
     * @return the {@link PlaybackSessionContext} for the current playback.
     */
    public abstract @Nonnull PlaybackSessionContext getPlaybackSessionContext();

    /**
     * Updates the {@link AdPlan} currently in place for the current playback.
     *
     * @param updatedPlan the most recent {@link AdPlan} for the current playback.
     */
    public abstract void updatePlan(@Nonnull final AdPlan updatedPlan);

    /**
     * Updates the timeline.
     */
    public abstract void updateTimeline();

    /**
     * @return an {@link AdUriProxy} for generating URIs.
     */
    public AdUriProxy getUriProxy() {
        return mUriProxy;
    }

    /**
     * @return the {@link VideoPlayer} for the primary content
     */
    public @Nonnull VideoPlayer getPrimaryPlayer() {
        return mPrimaryVideoPlayer;
    }

    /**
     * @return the {@link AdTransitioner} used during state transitions.
     */
    public @Nonnull AdTransitioner getAdTransitioner() {
        return mAdTransitioner;
    }

    /**
     * Hide the primary playback view during ad playback.
     */
    public void hidePrimaryContent() {
        // The current level is saved only when it is not already INVISIBLE. A second call
        // therefore cannot overwrite the saved level with INVISIBLE, which showPrimaryContent
        // would otherwise restore.
        final PlaybackZoomLevel zoomLevel = getPrimaryPlayer().getPlaybackExperienceController().getZoomLevel();
        if (zoomLevel != PlaybackZoomLevel.INVISIBLE) {
            mPrimaryContentZoomLevel = zoomLevel;
            getPrimaryPlayer().getPlaybackExperienceController().setZoomLevel(PlaybackZoomLevel.INVISIBLE);
        }
    }

    /**
     * Restore the primary content view after ad playback.
     */
    public void showPrimaryContent() {
        // This does nothing if the content was never hidden. The saved level is not cleared
        // afterwards, so each later call restores that same level again.
        if (mPrimaryContentZoomLevel != null) {
            getPrimaryPlayer().getPlaybackExperienceController().setZoomLevel(mPrimaryContentZoomLevel);
        }
    }

    /**
     * @return a video event listener responsible for reporting playback events
     */
    @Deprecated
    public abstract @Nonnull VideoPlayerLifecyleEventHandler getPresentationEventListener();

    /**
     * @return the primary {@link PlaybackEventReporter}
     */
    public abstract @Nonnull PlaybackEventReporter getPrimaryEventReporter();

    /**
     * @return the shared {@link java.util.concurrent.ExecutorService}.
     */
    public abstract @Nonnull ExecutorService getSharedExecutorService();

    public boolean isPrerollPlaying() {
        AdBreak adBreak = getCurrentAdBreak();

        // No active break means no pre-roll is playing.
        if (adBreak == null) {
            return false;
        }

        return adBreak.getAdPositionType() == AdPositionType.PRE_ROLL;
    }

    /**
     * Indicates whether preroll should be kept in cache after playback.
     * @param breakType The type of this {@link AdBreak}
     * @return true if preroll should be kept after playback ends,
     *          false if it can be purged when no longer needed
     */
    public boolean shouldStoreInPersistentCache(final AdPositionType breakType) {
        // Any type other than PRE_ROLL returns false without reading the plan or config. For
        // PRE_ROLL, a plan where isDraper() is true uses the Draper flag, and any other plan uses
        // the AVOD flag.
        return breakType == AdPositionType.PRE_ROLL && (getPlan().isDraper()
                ? getAdsConfig().isPersistentCacheForDraperPreRollsEnabled()
                : getAdsConfig().isPersistentCacheForAvodPreRollsEnabled());
    }

    /**
     * Add an {@link AdEnabledVideoEventListener}. This provides a mechanism for clients to get notified
     * when important lifecycle events occur throughout the life of a typical {@link
     * AdPlaybackStateMachine}.
     *
     * @param listener the {@link AdEnabledVideoEventListener} to provide notifications through.
     * @return true if the listener was added. False otherwise.
     */
    public boolean addAdEventListener(@Nonnull final AdEnabledVideoEventListener listener) {
        return mAdEventListeners.add(listener);
    }

    /**
     * Removes an {@link AdEnabledVideoEventListener} from notifications.
     *
     * @param listener the {@link AdEnabledVideoEventListener} to stop providing notifications
     *                 through.
     * @return true if the listener was removed. False otherwise.
     */
    public boolean removeAdEventListener(@Nonnull final AdEnabledVideoEventListener listener) {
        return mAdEventListeners.remove(listener);
    }

    /**
     * Add an {@link AdPlanUpdateListener}. This provides a mechanism for clients to get notified of the ad plan.
     * A newly added listener is immediately notified of the current plan.
     */
    public boolean addAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        // The current plan is sent on the caller's thread, and only when the listener was newly
        // added. Adding one already present returns false and sends nothing.
        boolean result = mAdPlanUpdateListeners.add(listener);
        if(result) {
            listener.onPlanUpdated(getPlan());
        }
        return result;
    }

    public boolean removeAdPlanUpdateListener(@Nonnull final AdPlanUpdateListener listener) {
        return mAdPlanUpdateListeners.remove(listener);
    }

    /**
     * Notifies listeners of a playback error when a given {@link AdBreak} cannot be played.
     *
     * @param adError the {@link AdError} that occurred.
     */
    public void notifyAdBreakError(@Nonnull final AdError adError) {
        // mCurrentBreak is passed as it stands, so listeners receive null when this is called
        // outside an ad break.
        for (final AdEnabledVideoEventListener listener : mAdEventListeners) {
            listener.onAdBreakError(mCurrentBreak, adError);
        }
    }

    /**
     * @return the {@link DiagnosticsController} for the primary player.
     */
    @Nonnull
    public DiagnosticsController getPrimaryDiagnosticsController()
    {
        return mPrimaryDiagnosticsController;
    }

    /**
     * @return the {@link VideoSpecification} for the current stream.
     */
    public @Nonnull VideoSpecification getVideoSpecification() {
        return mVideoSpecification;
    }

    /**
     * @param videoSpecification the {@link VideoSpecification} to be set for the current stream.
     */
    public void setVideoSpecification(@Nonnull final VideoSpecification videoSpecification) {
        // Unlike the optional state setters, this one rejects null, keeping
        // getVideoSpecification() non-null.
        this.mVideoSpecification = checkNotNull(videoSpecification, "videoSpecification cannot be null");
    }

    /**
     * @return true, if the primary content has started playing at least once. Otherwise false.
     */
    public boolean isPrimaryContentStarted() {
        return mIsPrimaryContentStarted;
    }

    /**
     * @param isPrimaryContentStarted true, if the primary content has started. Otherwise false.
     */
    public void setPrimaryContentStarted(final boolean isPrimaryContentStarted) {
        this.mIsPrimaryContentStarted = isPrimaryContentStarted;
    }

    /**
     * Helper method to set the a time stamp (milliseconds) if we intend to seeking into an ad break.
     * Where seeking into an ad break is defined as seek to a position which contains an adbreak start
     * timestamp.
     *
     * @param time the time in milliseconds
     */
    public void setSeekingIntoAdBreakTime(final long time){
        mSeekingIntoTime.set(time);
    }

    /**
     * Helper method to set the a time stamp (milliseconds) if we intend to seeking out of an ad break.
     * Where seeking out of an ad break is defined as seek to a position which contains an adbreak end
     * timestamp.
     *
     * @param time the time in milliseconds
     */
    public void setSeekingOutAdBreakTime(final long time){
        mSeekingOutTime.set(time);
    }

    /**
     * Relates to {@link AdPlaybackStateMachineContext#setSeekingIntoAdBreakTime(long)}.  This method
     * returns the intended position of the seek in milliseconds for reference.
     *
     * @return the time stamp in milliseconds that the seek is intended to seek to.
     */
    public long getSeekingIntoAdBreakTime(){
        return mSeekingIntoTime.get();
    }

    /**
     * Relates to {@link AdPlaybackStateMachineContext#setSeekingOutAdBreakTime(long)}.  This method
     * returns the intended position of the seek out of a break in milliseconds for reference.
     *
     * @return the time stamp in milliseconds that the seek is intended to seek to.
     */
    public long getSeekingOutAdBreakTime(){
        return mSeekingOutTime.get();
    }

    /**
     * Relates to seeking into an ad break, and {@link AdPlaybackStateMachineContext#setSeekingIntoAdBreakTime(long)}.
     * This method sets Ad Clip  in the {@link AdBreak} to which the intended seek would occur.
     *
     * @param adClip the {@link AdManagerBasedAdClip} immediately where the user would seek to inside the active ad break.
     */
    public void setSeekingIntoAdBreakAdClip(@Nullable final AdManagerBasedAdClip adClip) {
        this.mSeekingToAdClip = adClip;
    }

    /**
     * Helper method to return the targeted Ad Clip which the user had been seeking into, if any.
     *
     * @return the {@link AdManagerBasedAdClip} within the current ad break the user intends to seek into.
     */
    public @Nullable AdManagerBasedAdClip getSeekingIntoAdBreakToAdClip() {
        return mSeekingToAdClip;
    }

    /**
     * @return the applicable {@link AdsConfig}
     */
    public abstract @Nonnull AdsConfig getAdsConfig();

    public abstract @Nonnull String getOfferType();

    /**
     * Notifies that the user launched playback.
     */
    @Deprecated
    public abstract void notifyUserLaunchedPlayback();

}
