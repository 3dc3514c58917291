/*
 * Runs the launch step of the playback state machine. On entry it accepts only a LaunchAction. It
 * configures the output display when the launch's rendering settings differ from those cached in
 * the shared context, and it configures decryption unless renderer prewarming already did so. Each
 * execution then queues a PlayAction, so this state moves on after one pass.
 */
package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.LaunchAction;
import com.amazon.avod.playback.player.actions.PlayAction;
import com.amazon.avod.threading.Tickers;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Handles initialization of the player when playback is launched.
 */
public class LaunchingState extends PlaybackEngineState {

    public LaunchingState(@Nonnull final PlaybackStateDependencies dependencies,
                          @Nonnull final PlaybackStateContext context) {
        super(dependencies, context, Tickers.androidTicker());
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Launching;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        // A non-LaunchAction throws IllegalArgumentException before any renderer call, so the cast
        // below cannot fail.
        Preconditions.checkArgument(action instanceof LaunchAction, "Can only accept LaunchAction in LaunchingState!");

        if (shouldPrewarmRenderer()) {
            // Clears the first-frame-and-halt mode that LoadingState sets on the renderer when
            // prewarming, so rendering is not held at the first frame.
            getRenderer().setRenderFirstFrameAndHalt(false);
        }

        final LaunchAction launchAction = (LaunchAction) action;
        final VideoRenderingSettings launchRenderingSettings = launchAction.getRenderingSettings();
        final VideoRenderingSettings cachedRenderingSettings = mPlaybackStateContext.getRenderingSettings();
        // A null cache means no settings were stored yet, and equal settings skip a redundant
        // reconfiguration of the display.
        if (cachedRenderingSettings == null ||
                !cachedRenderingSettings.equals(launchAction.getRenderingSettings())) {
            configureOutputDisplay(launchRenderingSettings);
        }

        // When prewarming, decryption was already configured in LoadingState
        if (!shouldPrewarmRenderer()) {
            configureDecryption(launchAction.getOfflineKeyId(),
                    launchAction.getDrmScheme(),
                    launchAction.getRendererSchemeType(),
                    launchAction.isDash());
        }
    }

    @Override
    public void onExecute() {
        enqueueAction(new PlayAction(getState()));
    }

    @Override
    public void onExit() {
        //No-op
    }
}
