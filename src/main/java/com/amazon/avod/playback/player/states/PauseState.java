/*
 * Holds playback paused. Entering pauses the renderer and announces a PauseEvent at the current
 * position. Each execution still forwards samples to the renderer, and once the renderer buffer is
 * full it waits for the next action.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.player.RendererSampleReceiver;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;

/**
 * Represents the playback state machine being held until the next action. Samples are still forwarded
 * to the renderer while paused.
 */
public class PauseState extends PlaybackEngineState {
    public PauseState(final PlaybackStateDependencies dependencies, final PlaybackStateContext context) {
        super(dependencies, context, Tickers.androidTicker());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Paused;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        getRenderer().pause();

        // Integer division truncates the playback time to whole milliseconds for the log.
        PlayerDLog.logf("Entering pause state current time (ms): %d", getPlaybackTimeInNanoseconds()
                / NANOSECONDS_IN_A_MILLISECOND);

        final PauseEvent event = new PauseEvent(new TimeSpan(getPlaybackTimeInNanoseconds()));
        // The same event goes both to posted listeners and to the playback event reporter.
        postEvent(event);
        getPlaybackEventReporter().handlePauseEvent(event);
    }

    @Override
    public void onExecute() throws MediaException {
        final RendererSampleReceiver.ForwardSampleReturnCode forwardSampleReturnCode = forwardSampleToRenderer();

        // When the return code calls for discontinuing, nothing more is done here; otherwise a
        // full renderer buffer parks the machine until the next action arrives.
        if (!shouldDiscontinueExecution(forwardSampleReturnCode)) {
            if (forwardSampleReturnCode == RendererSampleReceiver.ForwardSampleReturnCode.RENDERER_BUFFER_FULL) {
                waitForNextAction();
            }
        }
    }

    @Override
    public void onExit() {
        //No-op
    }
}
