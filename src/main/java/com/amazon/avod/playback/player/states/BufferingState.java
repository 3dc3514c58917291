package com.amazon.avod.playback.player.states;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.content.dash.quality.heuristic.Heuristics;
import com.amazon.avod.content.dash.quality.heuristic.HeuristicsPlaybackState;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStatusEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.qos.metadata.QOSEventName;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import javax.annotation.Nonnull;

/**
 * This state represents a PlaybackEngine which should not be playing content until the content
 * is ready to watch.
 */
public final class BufferingState extends BufferingBaseState {

    private final NetworkConnectionManager mNetworkConnectionManager;

    /**
     * Readiness at the last report. Each status event sends it as the previous value before it is
     * overwritten.
     */
    private boolean mOldInCachedRegion = false;

    /**
     * When false, onExit calls neither onBufferingStop nor posts a BufferStopEvent.
     */
    private boolean mSendBufferStopOnExit = true;

    /**
     * Builds an instance of this state.
     * @param playbackStateDependencies The dependencies needed to construct this state.
     * @param playbackStateContext The mutable state context needed to construct this state.
     * @param ticker The ticker responsible for timing this state.
     * @param networkConnectionManager The connectionManager for managing network-related events.
     * @param playbackStateMachineTickInterval the tick interval for state machine checks
     */
    BufferingState(
            final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext,
            final Ticker ticker,
            @Nonnull final NetworkConnectionManager networkConnectionManager,
            @Nonnull final TimeSpan playbackStateMachineTickInterval) {
        super(playbackStateDependencies, playbackStateContext, ticker, playbackStateMachineTickInterval);

        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "connectionManager");
    }

    /**
     * Default wiring: the android ticker, the shared NetworkConnectionManager, and the tick
     * interval from config.
     */
    public BufferingState(final PlaybackStateDependencies playbackStateDependencies,
                   final PlaybackStateContext playbackStateContext) {
        this(playbackStateDependencies,
             playbackStateContext,
             Tickers.androidTicker(),
             NetworkConnectionManager.getInstance(),
             playbackStateDependencies.getConfig().getPlaybackStateMachineTickInterval());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Buffering;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        super.onEnter(action);

        // Update the heuristic state
        final Heuristics heuristics = mPlaybackStateContext.getContentSession().getContext().getHeuristics();
        // Heuristics may be null. In that case only the heuristic update is skipped.
        if (heuristics != null) {
            heuristics.onPlaybackStateChange(HeuristicsPlaybackState.Buffering);
        }

        // The renderer is paused before readiness is read, so the play head does not move while
        // buffering.
        getRenderer().pause();

        PlayerDLog.logf("Entering buffering state current time (ms): %d", getPlaybackTimeInNanoseconds() / NANOSECONDS_IN_A_MILLISECOND);

        // Seeds the previous-readiness value that the start event and the first status event
        // report.
        mOldInCachedRegion = isContentReadyToWatch();
        getPlaybackSessionProtocol().onBufferingStart();

        BufferingAnalysis analysis = getBufferingAnalysis();
        PlayerDLog.logf("Buffering-Analysis: %s", analysis);

        BufferStartEvent bufferStartEvent = new BufferStartEvent(new
                TimeSpan(getPlaybackTimeInNanoseconds()), mOldInCachedRegion, analysis);
        this.postEvent(bufferStartEvent);
        getPlaybackEventReporter().handleBufferStartEvent(bufferStartEvent);

        // Report network changes near an underrun event
        reportNetworkStatus();

        // Default pending action: resume playing once ready. getNextState replaces it if another
        // action arrives first, and handleSeekAction depends on one being set.
        setOutgoingAction(new PlayAction(getState()));

        // The flag is cleared only here and is never set back to true in this class.
        if (mPlaybackStateContext.getContentSession().shouldSwitchAudioAdaptationSet()) {
            /* Don't send a buffer stop in this case since the player will soon be restarted to play the new adaptation set's audio. */
            mSendBufferStopOnExit = false;
            mPlaybackStateDependencies.getEventTransport().postEvent(PlaybackRestartEvent.newAudioAdaptationSetBufferRestartEvent());
        }
    }

    @Override
    public void onExit() throws MediaException{
        super.onExit();

        // Pairs with the BufferStartEvent from onEnter and carries the readiness last reported by
        // a status event.
        if (mSendBufferStopOnExit) {
            getPlaybackSessionProtocol().onBufferingStop();
            postEvent(new BufferStopEvent(new TimeSpan(getPlaybackTimeInNanoseconds()),
                                          mOldInCachedRegion));
        }
    }

    @Override
    protected void sendBufferStatusEvents(final float bufferedProgress) {
        final boolean isCached = isContentReadyToWatch();

        final BufferStatusEvent bufEvent =
            new BufferStatusEvent(new TimeSpan(getPlaybackTimeInNanoseconds()),
                                  bufferedProgress,
                                  mOldInCachedRegion,
                                  isCached);
        postEvent(bufEvent);

        // Updated after posting so the next event reports this value as the previous one.
        mOldInCachedRegion = isCached;
    }

    @Override
    protected boolean isContentReadyToWatch() {
        // Ready when playback can resume from the current play head.
        return canResumeFromTimeInNanos(getPlaybackTimeInNanoseconds());
    }

    /**
     * Sets the outgoing state of the seek to {@link PlaybackState#Playing} if the current
     * outgoing action is {@link ActionType#Play}, otherwise to {@link PlaybackState#Paused}.
     */
    @Override
    protected PlaybackState handleSeekAction(final SeekAction seekAction, final PlaybackState nextPlaybackState) {
        // Relies on an outgoing action being set, which onEnter always does. A pending Play keeps
        // playing after the seek. Any other pending action ends the seek in Paused.
        if (getOutgoingAction().getActionType() == ActionType.Play) {
            seekAction.setOutgoingState(PlaybackState.Playing);
        } else {
            seekAction.setOutgoingState(PlaybackState.Paused);
        }

        return nextPlaybackState;
    }

    /**
     * Reports network changes from {@link BufferingState}
     */
    public void reportNetworkStatus() {
        // A null context or a null reporter skips the metric entirely.
        PlaybackEventReporter reporter = (mPlaybackStateContext.getContentSession().getContext() != null) ? mPlaybackStateContext.getContentSession().getContext().getPlaybackEventReporter() : null;
        if (reporter != null) {
            String metricName = "NetworkConnectionStatus: " + mNetworkConnectionManager.getNetworkInfo().getNetworkState();
            reporter.reportMetric(QOSEventName.Information.toString(), null,
                    TimeSpan.ZERO, metricName, null);
        }
    }
}
