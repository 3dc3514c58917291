/*
 * Engine state that initializes the renderer on entry. It requires an InitializeAction, picks the
 * audio codec code from that action's audio format, initializes the renderer with a fixed AVC
 * video code, and stores the returned status flags in the shared state context. After that, each
 * execute tick only waits for the next action.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.AudioStreamType;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.InitializeAction;
import com.amazon.avod.threading.Tickers;
import com.google.common.base.Preconditions;

public class InitializingState extends PlaybackEngineState {

    /**
     * The video code is fixed; only the audio code depends on the incoming action.
     */
    static final String AVC_FOUR_CC = "AVC1";

    private static class ProfilerTags {
        public static final String INITIALIZE_RENDERER = "VideoRenderer.initialize";
    }

    public InitializingState(final PlaybackStateDependencies stateDependencies, final PlaybackStateContext stateContext) {
        super(stateDependencies, stateContext, Tickers.androidTicker());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Initializing;
    }

    @Override
    public void onEnter(final Action incomingAction) throws MediaException {
        // Any other action throws IllegalArgumentException before the profiler starts.
        Preconditions.checkArgument(incomingAction instanceof InitializeAction, "Can only accept InitializeAction in InitializingState!");
        final InitializeAction initializeAction = (InitializeAction)incomingAction;

        final MediaProfiler mediaProfiler = getProfiler();
        mediaProfiler.start(ProfilerTags.INITIALIZE_RENDERER);

        // Only AC_3_5_1 maps to DDP; every other audio format uses AACL.
        final String audioStreamFourCC = initializeAction.getAudioFormat() == AudioFormat.AC_3_5_1
                                                ? AudioStreamType.DDP.getFourCC()
                                                : AudioStreamType.AACL.getFourCC();
        final int rendererStatus = getRenderer().initialize(
                AVC_FOUR_CC,
                audioStreamFourCC,
                true);

        // Kept in the shared context rather than in this state, where other states using that
        // context can read it.
        mPlaybackStateContext.setRendererStatusFlags(rendererStatus);


        mediaProfiler.stop(ProfilerTags.INITIALIZE_RENDERER);
    }

    @Override
    public void onExecute() {
        waitForNextAction();
    }

    @Override
    public void onExit() {
        //nothing to do
    }
}
