package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.core.Framework;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.playback.LiveManifestRefreshEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.SeekUpdateEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.PauseAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.qahooks.SeekInformationLogger;
import com.amazon.avod.qos.internal.DurationTimer;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Seeking state represents a player in the process of handling a seek operation. As a seek
 * can take several steps, it's represented as a distinct state that deals with each step.
 */
public class SeekingState extends BufferingBaseState {
    /**
     * The target time to seek to (after the protocol seek, it may be different
     * from the input seek time)
     */
    private TimeSpan mToTime = null;
    /**
     * Save the original seek time (if it is different from mToTime)
     */
    private TimeSpan mToTimeUnaligned = null;
    /**
     * Set to true when we are resuming from an already downloaded content
     */
    private boolean mIsInCachedRegion = false;
    /**
     * The reason behind a seek event
     */
    private SeekAction.SeekCause mSeekCause = SeekAction.SeekCause.MANUAL;
    /**
     * Controls whether a SeekEndEvent will be sent on exit
     */
    private boolean mSendBufferStopOnExit = true;

    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    private final boolean mShouldIncludeAvailabilityStartTimeForLiveStreamsSeek;
    private final Set<String> mSeekCausesUsingExactSeekPosition;

    /**
     * Package-private so the ticker, tick interval and seek settings can be supplied directly
     * instead of read from config.
     */
    SeekingState(@Nonnull final PlaybackStateDependencies dependencies,
                 @Nonnull final PlaybackStateContext context,
                 @Nonnull final Ticker ticker,
                 @Nonnull final TimeSpan tickInterval,
                 @Nonnull final MediaSystemSharedDependencies mediaSystemSharedDependencies,
                 final boolean shouldIncludeAvailabilityStartTimeForLiveStreamsSeek,
                 @Nonnull final Set<String> seekCausesUsingExactSeekPosition) {
        super(dependencies, context, ticker, tickInterval);
        mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        mShouldIncludeAvailabilityStartTimeForLiveStreamsSeek = shouldIncludeAvailabilityStartTimeForLiveStreamsSeek;
        // Seek causes are matched against this set by enum name, so entries must be spelled
        // exactly like SeekCause constants.
        mSeekCausesUsingExactSeekPosition = seekCausesUsingExactSeekPosition;
    }

    public SeekingState(@Nonnull final PlaybackStateDependencies dependencies,
                        @Nonnull final PlaybackStateContext context) {
        // Config values are read once here and kept in final fields.
        this (dependencies, context, Tickers.androidTicker(), dependencies.getConfig().getPlaybackStateMachineTickInterval(),
                MediaSystemSharedDependencies.getInstance(),
                dependencies.getConfig().shouldIncludeAvailabilityStartTimeForLiveStreamsSeek(),
                dependencies.getConfig().getSeekCausesUsingExactSeekPosition());
    }
    
    /** {@inheritDoc} */
    @Override
    public PlaybackState getState() {
        return PlaybackState.Seeking;
    }

    /** {@inheritDoc} */
    @Override
    public void onEnter(final Action action) throws MediaException {
        super.onEnter(action);

        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        Preconditions.checkNotNull(contentSession, "Content session should be initialized in LoadingState");

        final Heuristics heuristics = contentSession.getContext().getHeuristics();
        if (heuristics != null) {
            heuristics.onPlaybackStateChange(HeuristicsPlaybackState.Seeking);
        }

        // The renderer is paused and the sample forwarder flushed before the seek target is worked
        // out, so nothing queued for the old position keeps rendering.
        getRenderer().pause();

        mPlaybackStateDependencies.getDataForwarder().flush();

        // This check only runs after the pause and flush, so a wrong action type throws with the
        // renderer already paused.
        Preconditions.checkState(action instanceof SeekAction, "Only a SeekAction should be used to enter the SeekingState.");
        final SeekAction seekAction = (SeekAction)action;

        TimeSpan toTime = seekAction.getToTime(); // The target time to seek to

        if (contentSession.getContext().getSpecification().isLiveStream()) {
            // For live content we need to resolve the seek time to be within the actual playback window
            toTime = resolveToTimeWindowBoundary(seekAction.getToTime(), false);
        }

        mToTime = toTime;
        // mToTimeUnaligned keeps the requested (window-resolved) time. mToTime is later replaced
        // by the time the protocol actually seeks to, and SeekEndEvent reports both.
        mToTimeUnaligned = mToTime;

        long currentTime = getPlaybackTimeInNanoseconds(); // The original time before the seek


        // Integer division truncates: 1,999,999 ns gives 1 ms.
        final long currentTimeInMilliSeconds = currentTime / NANOSECONDS_IN_A_MILLISECOND;

        PlayerDLog.logf("Entering seeking state, seekto time (ms): %d, current time (ms): %d", mToTime.getTotalMilliseconds(), currentTimeInMilliSeconds);

        // Whether playback can resume from already downloaded content
        mIsInCachedRegion = canResumeFromTimeInNanos(mToTime.getTotalNanoSeconds());
        // fromTime is taken before any availability-start offset, so the interaction reporter and
        // LiveManifestRefreshEvent get stream-relative times.
        final TimeSpan fromTime = new TimeSpan(currentTime);

        mSeekCause = seekAction.getSeekCause();
        TimeSpan playerOffsetTimeSpan = mToTime;

        // For live streams, the seek start event times are offset by the availability start time.
        if (mShouldIncludeAvailabilityStartTimeForLiveStreamsSeek && mPlaybackStateContext.getSpecification().isLiveStream()) {
            // Example: a seek to 30,000 ms with an availability start of 1,000,000 ms reports
            // 1,030,000 ms. Only the SeekStartEvent gets the offset; currentTimeInMilliSeconds was
            // computed earlier and stays unshifted.
            final long availabilityStartTimeInNanos = TimeUnit.MILLISECONDS.toNanos(mPlaybackStateContext.getContentSession().getContext()
                    .getManifest().getAvailabilityStartTimeMillis());

            playerOffsetTimeSpan = new TimeSpan(mToTime.getTotalNanoSeconds() + availabilityStartTimeInNanos);

            currentTime = currentTime + availabilityStartTimeInNanos;
        }

        final SeekStartEvent eventStart = new SeekStartEvent(new TimeSpan(currentTime), playerOffsetTimeSpan, mIsInCachedRegion, mSeekCause.name());
        postEvent(eventStart);

        // MANUAL and AD_SKIP count as user seeks, and the listed causes count as automatic. Any
        // other cause, for example LIVE_OUT_OF_WINDOW, is not sent to the interaction reporter.
        if (mSeekCause == SeekAction.SeekCause.MANUAL || mSeekCause == SeekAction.SeekCause.AD_SKIP) {
            getInteractionReporter().reportSeekEvent(fromTime, mToTime);
        } else if (mSeekCause == SeekAction.SeekCause.VIDEO_SURFACE_RECREATION
                || mSeekCause == SeekAction.SeekCause.AUDIO_TRACK_RECREATION
                || mSeekCause == SeekAction.SeekCause.STREAM_SEEK_OVER
                || mSeekCause == SeekAction.SeekCause.RENDERER_LOOP_END
                || mSeekCause == SeekAction.SeekCause.AD_CHAPTERING
                || mSeekCause == SeekAction.SeekCause.AD_SEEK_OVER) {
            getInteractionReporter().reportAutomaticSeekEvent(fromTime, mToTime);
        }
        getPlaybackEventReporter().handleSeekStart(eventStart);

        // The outgoing action runs once the seek completes. Any outgoing state other than Playing
        // or Paused sets no action.
        final PlaybackState outgoingState = seekAction.getOutgoingState();
        if (outgoingState == PlaybackState.Playing) {
            setOutgoingAction(new PlayAction(getState()));
        } else if (outgoingState == PlaybackState.Paused) {
            setOutgoingAction(new PauseAction());
        }

        final boolean isAdsTrackingEnabled =
                contentSession.getContentUrlSelector().getCurrentContentUrl().getAdsTrackingEndpoint() != null;
        // A refresh happens only for live streams without an ads tracking endpoint, and only for a
        // LIVE_OUT_OF_WINDOW or MANUAL cause.
        final boolean needsManifestRefresh =
                /* Ad tracking manifests should not be refreshed */
                !isAdsTrackingEnabled &&
                 /* Only live streams are refreshed */
                (mPlaybackStateContext.getSpecification().isLiveStream() &&
                 /* Out of window seek */
                 (mSeekCause == SeekAction.SeekCause.LIVE_OUT_OF_WINDOW
                 /* User initiated seek */
                 || mSeekCause == SeekAction.SeekCause.MANUAL));

        if (needsManifestRefresh) {
            PlayerDLog.logf("Triggering manifest refresh due to seek action, cause: " + mSeekCause);
            final DurationTimer manifestRequestDurationTimer = new DurationTimer();
            manifestRequestDurationTimer.setStartTime(TimeSpan.now());
            // The manifest request is timed around this call and the elapsed time goes into
            // LiveManifestRefreshEvent. The forwarder is then re-initialized from the session's
            // protocol and state.
            contentSession.refreshManifest();
            final TimeSpan timeElapsedForManifest = manifestRequestDurationTimer.elapsedUntil(TimeSpan.now());
            mPlaybackStateDependencies.getDataForwarder().initialize(contentSession.getProtocol(),
                    contentSession.getContext().getState());

            postEvent(new LiveManifestRefreshEvent(
                    fromTime,
                    mToTime,
                    seekAction,
                    timeElapsedForManifest,
                    mIsInCachedRegion));
        }

        // On the restart path no protocol seek is made, so mToTime stays at the requested time.
        if (!mIsInCachedRegion && mPlaybackStateContext.getContentSession().shouldSwitchAudioAdaptationSet()) {
            // Playback is restarted instead of seeking, so no SeekEndEvent is sent on exit.
            mSendBufferStopOnExit = false;
            mPlaybackStateDependencies.getEventTransport().postEvent(PlaybackRestartEvent.newAudioAdaptationSetSeekRestartEvent(currentTimeInMilliSeconds));
        } else {
            // needsManifestRefresh is passed as the subtitle flush flag.
            handleSeekActionInternal(seekAction, needsManifestRefresh);
        }

        // The seek is logged only in debug configurations, and only for manual seeks.
        if (Framework.isDebugConfigurationEnabled()) {
            if (mSeekCause == SeekAction.SeekCause.MANUAL) {
                SeekInformationLogger.getInstance().onSeek(currentTimeInMilliSeconds, mToTime.getTotalMilliseconds());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onExit() throws MediaException {
        super.onExit();
        // Not sent when entry restarted playback for an audio adaptation set switch.
        if (mSendBufferStopOnExit) {
            final SeekEndEvent eventEnd = new SeekEndEvent(new TimeSpan(getPlaybackTimeInNanoseconds()),
                    mToTime, mIsInCachedRegion, mSeekCause.name(), mToTimeUnaligned);
            postEvent(eventEnd);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isContentReadyToWatch() {
        // Seeking ends only once content can resume at the target time, which is the
        // protocol-adjusted time after the first seek.
        return canResumeFromTimeInNanos(mToTime.getTotalNanoSeconds());
    }

    /**
     * Handles a further seek while already seeking. Returns null, which indicates no state
     * transition is needed.
     */
    @Override
    protected PlaybackState handleSeekAction(final SeekAction seek, @SuppressWarnings("unused") final PlaybackState defaultState) throws MediaException {
        // A null return keeps the machine in Seeking. Here the subtitle flush flag is always
        // false.
        handleSeekActionInternal(seek, false);
        return null;
    }

    private void handleSeekActionInternal(final SeekAction seek,
                                          final boolean isSubtitleFlushed) throws MediaException {
        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        Preconditions.checkNotNull(contentSession, "Content session should be initialized in LoadingState");

        // Pending seek-over exceptions survive only a STREAM_SEEK_OVER seek; any other cause
        // clears both.
        if (seek.getSeekCause() != SeekAction.SeekCause.STREAM_SEEK_OVER) {
            // If we're seeking for reasons other than restarting for seek over, reset the pending seek over exceptions
            mPendingAudioStreamSeekOverException = null;
            mPendingVideoStreamSeekOverException = null;
        }

        // Flush the current renderer before notifying the protocol of the seek.
        getRenderer().flush();
        // Exact seeks are chosen per cause by the config set; every other cause lets the protocol
        // pick the position it returns.
        boolean isExactSeek = mSeekCausesUsingExactSeekPosition.contains(seek.getSeekCause().name());
        // After flush, we can send the seek request to move the requested position.
        final TimeSpan newTimeInNanos = getPlaybackSessionProtocol().seekTo(seek.getToTime(), isExactSeek);
        getSubtitlesEngine().flush(isSubtitleFlushed);

        // Now that we have sent the seek request to the proper section, we can camouflage as
        // if we were already playing in there, since it will look like buffering to the user.
        getPlaybackSessionProtocol().setPlayPositionInNanos(newTimeInNanos.getTotalNanoSeconds());
        // The cached-region check uses the time the protocol returned, which can differ from the
        // requested time.
        final boolean isInCachedRegion = canResumeFromTimeInNanos(newTimeInNanos.getTotalNanoSeconds());
        // The event carries the previous mToTime and mIsInCachedRegion alongside the new values,
        // so it must be posted before those fields are overwritten below.
        final SeekUpdateEvent eventStart = new SeekUpdateEvent(new TimeSpan(getPlaybackTimeInNanoseconds()),
                mToTime, mIsInCachedRegion, newTimeInNanos, isInCachedRegion);
        postEvent(eventStart);
        mToTime = newTimeInNanos;
        mIsInCachedRegion = isInCachedRegion;

        // The timeline reports the seek target as the current time while seeking continues.
        getTimeline().setOverrideTimeInNanos(mToTime.getTotalNanoSeconds());
    }

    /**
     * Deliberately empty, so BufferingBaseState's buffer status events are suppressed during a
     * seek.
     */
    @Override
    protected void sendBufferStatusEvents(@SuppressWarnings("unused") final float percent) {
        // Buffering status events are not sent while seeking. Don't proxy this to the base class.
    }
}
