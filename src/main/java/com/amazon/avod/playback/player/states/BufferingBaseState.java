/*
 * Shared base for states that hold the engine until both renderer and content are ready. Each
 * onExecute tick forwards samples to the renderer and then either enqueues the saved outgoing
 * action or reports zero progress and sleeps one state-machine tick. While not ready, getNextState
 * refuses every transition except Shutdown and keeps the requested action as the single outgoing
 * action to run later; seeks always go to the subclass's handleSeekAction. Subclasses define
 * readiness, seek handling and buffer status events.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.StreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.ActionType;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BufferingBaseState extends PlaybackEngineState {

    /**
     * Ten seconds between "still waiting" log lines, timed by mLoggingStopwatch.
     */
    private static final int LOG_INTERVAL_MILLISECONDS = 10 * 1000;

    /**
     * One state-machine tick in whole milliseconds; handleWaiting sleeps this long on each waiting
     * tick.
     */
    private final int mSleepTimeMillis;

    private final Stopwatch mLoggingStopwatch;

    /**
     * Limits the end-of-stream warning and its retriable error event to one per entry into the
     * state; onEnter resets it.
     */
    private boolean mIsEndOfStreamErrorReported;

    /**
     * The single action to enqueue once ready; while null, becoming ready enqueues nothing.
     */
    private Action mOutgoingAction = null;

    protected BufferingBaseState(
            final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContexxt,
            final Ticker ticker,
            @Nonnull final TimeSpan playbackStateMachineTickInterval) {
        super(playbackStateDependencies, playbackStateContexxt, ticker);

        mLoggingStopwatch = Stopwatch.createUnstarted(ticker);

        // checkNotNull returns its argument, so the null check and the conversion to milliseconds
        // happen in one expression.
        mSleepTimeMillis = (int)Preconditions
                .checkNotNull(playbackStateMachineTickInterval, "playbackStateMachineTickInterval")
                .getTotalMilliseconds();
    }

    @Override
    public void onEnter(final Action incomingAction) throws MediaException {
        // Restarted on each entry, so the first waiting log appears ten seconds after this entry,
        // not ten seconds after an earlier visit.
        mLoggingStopwatch.reset().start();

        mIsEndOfStreamErrorReported = false;
    }

    @Override
    public void onExecute() throws MediaException {
        // Both audio and video have a pending stream seek over to handle
        if (mPendingAudioStreamSeekOverException != null
                && mPendingVideoStreamSeekOverException != null) {
            // A false result is treated as ready to watch, so the outgoing action is enqueued
            // without checking renderer or content readiness.
            if (!attemptToHandleStreamSeekOver()) {
                handleReadyToWatch();
                return;
            }
        } else {
            // Samples are pushed before readiness is checked, so each tick can move the renderer
            // closer to ready.
            RendererSampleReceiver.ForwardSampleReturnCode rendererReceiverStatus = forwardSampleToRenderer();
            // The forward result can end the tick before any readiness check or error handling.
            if (shouldDiscontinueExecution(rendererReceiverStatus)) {
                return;
            }
            if (isRendererAndContentReadyToWatch()) {
                handleReadyToWatch();
                return;
            } else {
                // On SUCCESS the tick ends without sleeping or posting progress, so the next tick
                // forwards more samples at once; only a failed forward leads to a waiting tick.
                if (rendererReceiverStatus != RendererSampleReceiver.ForwardSampleReturnCode.SUCCESS) {
                    // The flag means a state stuck at end of stream posts this event once per
                    // entry instead of once per tick.
                    if (!mIsEndOfStreamErrorReported && rendererReceiverStatus == RendererSampleReceiver.ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE) {
                        final String message = "Reached end-of-stream without content being ready to watch!" +
                                "  This may be indicative of an infinite spinner state";
                        PlayerDLog.warnf(message);
                        postEvent(new RetriablePlaybackErrorEvent(TimeSpan.now(),
                                new PlaybackException(message)));
                        mIsEndOfStreamErrorReported = true;
                    }

                    // When content is not ready, the data connection is ensured in restricted
                    // mode, when waitForContentViewUpdates returns false, or when there are
                    // download errors; because || short-circuits, restricted mode skips the wait
                    // call.
                    if (rendererReceiverStatus == RendererSampleReceiver.ForwardSampleReturnCode.CONTENT_BUFFERING) {
                        if (!isContentReadyToWatch()) {
                            final boolean isRestrictedMode = mPlaybackStateContext.getContentSession()
                                    .getContext().getState().isPlaybackRestrictedToBufferedContent();

                            if (isRestrictedMode || !waitForContentViewUpdates() || hasDownloadErrors()) {
                                ensureDataConnection();
                            }
                        }
                    }

                    // Every non-SUCCESS status, including NO_SAMPLES_AVAILABLE after its report,
                    // ends in a waiting tick.
                    handleWaiting();
                }
            }
        }
    }

    @Override
    public void onExit() throws MediaException {
        mLoggingStopwatch.stop();
    }

    private boolean isRendererAndContentReadyToWatch() {
        final boolean rendererNeedsSamplesToStartPlaying = this.getRenderer().needsMoreSamplesToStartPlaying();
        final boolean contentReady = isContentReadyToWatch();

        // Logs at most once per interval, however often readiness is checked from onExecute and
        // getNextState.
        if (mLoggingStopwatch.elapsed(TimeUnit.MILLISECONDS) >= LOG_INTERVAL_MILLISECONDS) {
            PlayerDLog.logf("Still waiting in state %s (outgoing action %s, ); %s", this.getClass().getSimpleName(),
                    mOutgoingAction != null ? mOutgoingAction.getActionType() : "none",
                    getBufferingAnalysis());
            mLoggingStopwatch.reset().start();
        }

        // True only when the renderer needs no more samples and content is ready; for example, a
        // satisfied renderer with unready content gives !(false || true), which is false.
        return !(rendererNeedsSamplesToStartPlaying || !contentReady);
    }

    /**
     * Override this method to provide specialized behavior to be called once buffering is complete.
     */
    protected void handleReadyToWatch() {
        // Full progress is posted before the outgoing action is enqueued.
        sendBufferStatusEvents(1.0f);

        final Action nextAction = getOutgoingAction();
        // With no outgoing action nothing is enqueued, and the state remains until some other
        // action arrives.
        if (nextAction != null) {
            enqueueAction(nextAction);
        }
    }

    /**
     * Override this method to provide a specialized delay between checks of readiness-to-watch,
     * or to perform specialized behavior as we wait.
     */
    protected void handleWaiting() {

        // In this class progress is only ever 0.0 on waiting ticks or 1.0 when ready, never an
        // intermediate value.
        sendBufferStatusEvents(0.0f);
        sleep(mSleepTimeMillis);
    }

    @Override
    public PlaybackState getNextState(final Action incomingAction) throws MediaException {
        // The base decision is computed first even for seeks, so handleSeekAction receives the
        // state the base class would have chosen.
        PlaybackState nextState = super.getNextState(incomingAction);

        if (incomingAction.getActionType() == ActionType.Seek) {
            // Guards the cast below; a non-SeekAction reporting type Seek throws
            // IllegalStateException.
            Preconditions.checkState(incomingAction instanceof SeekAction,
                    "Only SeekAction should have an ActionType of Seek.");

            Action outgoingAction = getOutgoingAction();
            PlayerDLog.logf("Seek within seek/buffer, outgoing action is %s",
                    outgoingAction != null ? outgoingAction.getActionType() : "(null)");

            // Seeks skip the readiness gate below; the subclass's result is returned unchanged.
            return handleSeekAction((SeekAction) incomingAction, nextState);
        }

        // Shutdown always passes, and a null next state needs no gating.
        if (nextState != null && nextState != PlaybackState.Shutdown) {
            if (!isRendererAndContentReadyToWatch()) {
                // Deny a state transition if we're not ready to watch yet. Also set our incoming
                // action as the outgoing one to take when we finally become ready.
                PlayerDLog.logf("Not ready to leave %s yet - Updating outgoing action to %s",
                        this.getClass().getSimpleName(), incomingAction.getActionType());
                // Replaces any earlier outgoing action, so if requests A and then B are both
                // denied, only B runs once ready.
                setOutgoingAction(incomingAction);
                // Null means no transition, so the current state stays in place.
                return null;
            }
        }

        return nextState;
    }

    /**
     * Returns whether content is ready to watch or not. The logic of when content
     * is ready to watch is up to the extending classes.
     * @return true if content is considered ready to watch, false if not.
     */
    protected abstract boolean isContentReadyToWatch();

    /**
     * Handles the seek action and return the state to transition to.
     *
     * @param seekAction the seek to be performed
     * @param nextPlaybackState the next playback engine state
     *
     * @return PlaybackState to transition to.
     */
    protected abstract PlaybackState handleSeekAction(SeekAction seekAction, PlaybackState nextPlaybackState) throws MediaException;

    /**
     * This class calls it with 1.0 when ready and with 0.0 on each waiting tick.
     */
    protected abstract void sendBufferStatusEvents(float bufferedProgress);

    /**
     * Sets the next action to take when this state completes so it can be triggered when it is ready.
     * Only a single outgoing action is kept; setting a new one replaces the previous one.
     */
    protected void setOutgoingAction(@Nullable final Action action) {
        mOutgoingAction = action;
    }

    protected Action getOutgoingAction() {
        return mOutgoingAction;
    }

    /**
     * Converts the position to nanoseconds, asks the content session state for the nearest media
     * time window boundary in the direction set by shouldSnapUp, and wraps the result in a
     * TimeSpan; a missing session or context throws NullPointerException.
     */
    protected TimeSpan resolveToTimeWindowBoundary(final TimeSpan position, final boolean shouldSnapUp) throws ContentException {
        final ContentSession contentSession = mPlaybackStateContext.getContentSession();
        Preconditions.checkNotNull(contentSession, "mPlaybackStateContext.getContentSession()");
        final ContentSessionContext contentSessionContext = contentSession.getContext();
        Preconditions.checkNotNull(contentSessionContext, "contentSession.getContext()");

        return new TimeSpan(contentSessionContext.getState().resolveToMediaTimeWindowBoundary(
                position.getTotalNanoSeconds(), shouldSnapUp));
    }

    @Nonnull
    public BufferingAnalysis getBufferingAnalysis() {
        PlaybackSessionProtocol playbackSessionProtocol = getPlaybackSessionProtocol();
        // With no protocol, content positions are reported as 0 instead of failing, so the
        // analysis can still be built for logging.
        long videoContentPositionNanos = playbackSessionProtocol == null ? 0 :
            playbackSessionProtocol.getLastAvailablePositionInNanos(StreamType.VIDEO);
        long audioContentPositionNanos = playbackSessionProtocol == null ? 0 :
          playbackSessionProtocol.getLastAvailablePositionInNanos(StreamType.AUDIO);
        long videoPlayerPositionNanos = getRenderer().getLastTimeStampPassedToRendererInNanos(SampleType.VIDEO_SAMPLE);
        long audioPlayerPositionNanos = getRenderer().getLastTimeStampPassedToRendererInNanos(SampleType.AUDIO_SAMPLE);
        // Stall and content readiness are evaluated again here, so the snapshot reflects the
        // moment it is built, not the last readiness check.
        return new BufferingAnalysis.Builder()
                .setPlayHeadNanos(getPlaybackTimeInNanoseconds())
                .setRendererStall(getRenderer().needsMoreSamplesToStartPlaying())
                .setContentReady(isContentReadyToWatch())
                .setLastVideoPlayerPositionNanos(videoPlayerPositionNanos)
                .setLastVideoContentPositionNanos(videoContentPositionNanos)
                .setLastAudioPlayerPositionNanos(audioPlayerPositionNanos)
                .setLastAudioContentPositionNanos(audioContentPositionNanos)
                .build();
    }
}
