/*
 * Builds the state machine that drives server-inserted ad playback for one session. Before
 * building it, the method hands the timeline manager to the player's experience controller, so the
 * controller and the new state machine hold the same timeline manager instance. All arguments
 * except the experience controller are null-checked while being passed to the
 * ServerInsertedAdEnabledPlaybackStateMachine constructor.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachine;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.adplaybackstatemachine.ServerInsertedAdEnabledPlaybackStateMachine;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.smoothstream.ServerInsertedManifestTimelineManager;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory object that creates the necessary state machine object for Ad playback.
 *
 */
public class AdEnabledPlaybackStateMachineFactory {
    /**
     * Creates a new DAG based {@link AdPlaybackStateMachine} for server inserted ads playback
     */
    @Nonnull
    public AdPlaybackStateMachine newDAGBasedAdEnabledStateMachine(
            @Nonnull final AdPlaybackStateMachineContext context,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final AdvertisingIdCollector advertisingIdCollector,
            @Nonnull final DiagnosticsOverlayToggler diagnosticOverlayToggler,
            @Nonnull final PlaybackSession playbackSession,
            @Nonnull final AdEnabledVideoPlayer adEnabledVideoPlayer,
            @Nonnull final ServerInsertedManifestTimelineManager asdTimelineManager,
            @Nonnull final PlaybackExperienceController playbackExperienceController) {

        // This runs before any of the null checks below, so the controller already holds the
        // timeline manager if a later check throws. The experience controller is used only here
        // and is not passed to the state machine.
        playbackExperienceController.setTimelineManager(asdTimelineManager);

        // Each checkNotNull returns its argument, so one expression both checks and passes a
        // value; a null throws NullPointerException with the given message, which for the toggler
        // and timeline manager differs from the parameter name. The constructor takes the
        // advertising ID collector first and the context second, unlike this method's parameter
        // order.
        return new ServerInsertedAdEnabledPlaybackStateMachine(
                Preconditions.checkNotNull(advertisingIdCollector, "advertisingIdCollector"),
                Preconditions.checkNotNull(context, "context"),
                Preconditions.checkNotNull(volumeManager, "volumeManager"),
                Preconditions.checkNotNull(diagnosticOverlayToggler, "diagnosticsToggler"),
                Preconditions.checkNotNull(playbackSession, "playbackSession"),
                Preconditions.checkNotNull(adEnabledVideoPlayer, "adEnabledVideoPlayer"),
                Preconditions.checkNotNull(asdTimelineManager, "serverInsertedManifestTimelineManager")
        );
    }
}
