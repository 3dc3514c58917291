/*
 * Creates one AmazonVideoPlayer per playback session. Most constructor arguments come from that
 * session's resources, and the rest from process-wide config singletons and new helper objects.
 * The factory itself keeps a diagnostics controller provider built from the device configuration,
 * a power management lock factory, and the media system shared context. Each player gets its own
 * diagnostics controller, listener proxy, timeline utils and performance evaluators, while the
 * lock factory and shared context are shared across players.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.config.PlaybackZoomConfig;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.AutoEvalPlayerPerformanceEvaluator;
import com.amazon.avod.playback.config.DeviceRebootErrorConfig;
import com.amazon.avod.playback.config.PlayerRestartConfig;
import com.amazon.avod.playback.hfr.HighFrameRatePlayerPerformanceEvaluator;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticsControllerProvider;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class used to provide AmazonVideoPlayer instances
 *
 */
@Singleton
public class AmazonVideoPlayerFactory {

    /**
     * Used on each build to make a new diagnostics controller from that session's data collector.
     */
    private final DiagnosticsControllerProvider mDiagControllerFactory;
    private final PowerManagementLockFactory mLockFactory;
    private final MediaSystemSharedContext mSharedContext;


    /**
     * Derives the diagnostics controller provider from the shared context's device configuration.
     * The package-private constructor accepts one directly instead.
     */
    @Inject
    AmazonVideoPlayerFactory(
            @Nonnull final MediaSystemSharedContext mediaSystemSharedContext,
            @Nonnull final PowerManagementLockFactory lockFactory) {
        this(new DiagnosticsControllerProvider(mediaSystemSharedContext.getDeviceConfiguration()), lockFactory, mediaSystemSharedContext);
    }

    /**
     * Each argument is null-checked before it is stored; the messages use names that differ from
     * the parameter names.
     */
    AmazonVideoPlayerFactory(
            @Nonnull final DiagnosticsControllerProvider diagControllerFactory,
            @Nonnull final PowerManagementLockFactory lockFactory,
            @Nonnull final MediaSystemSharedContext mediaSystemSharedContext) {
        mDiagControllerFactory = Preconditions.checkNotNull(
                diagControllerFactory,
                "diagnosticsControllerProvider");
        mLockFactory = Preconditions.checkNotNull(
                lockFactory,
                "powerManagementLockFactory");
        mSharedContext = Preconditions.checkNotNull(
                mediaSystemSharedContext,
                "sharedContext");
    }

    /**
     * Only the session is null-checked here; the specification is passed to the player constructor
     * as given.
     */
    public AmazonVideoPlayer newAmazonVideoPlayer(@Nonnull final PlaybackSession playbackSession,
                                                  @Nonnull final VideoSpecification videoSpecification) {
        Preconditions.checkNotNull(playbackSession, "playbackSession");
        final PlaybackSessionResources resources = playbackSession.getResources();
        // The media event reporters are chosen on every call. When
        // AloysiusConfig.shouldUnifyMediaEventReporters() is true, the player gets
        // getMediaEventReporters(); otherwise it gets getMediaEventReportersMain(). Both
        // evaluators share the session's playback event transport.
        return new AmazonVideoPlayer(videoSpecification,
                resources.getContentUrlPolicyManager(),
                resources.getDrmSystem(),
                resources.getPlaybackEventTransport(),
                new PlaybackListenerProxy(),
                mDiagControllerFactory.newController(resources.getDataCollector()),
                playbackSession,
                mLockFactory,
                resources.getEventReporter(),
                new TimelineUtils(),
                DeviceRebootErrorConfig.getInstance(),
                resources.getLiveWindowDuration(),
                PlaybackZoomConfig.getInstance(),
                PlayerRestartConfig.getInstance(),
                mSharedContext.getDeviceConfiguration(),
                AloysiusConfig.getInstance().shouldUnifyMediaEventReporters() ?
                        playbackSession.getResources().getMediaEventReporters() : playbackSession.getResources().getMediaEventReportersMain(),
                new HighFrameRatePlayerPerformanceEvaluator(resources.getPlaybackEventTransport()),
                new AutoEvalPlayerPerformanceEvaluator(resources.getPlaybackEventTransport()),
                PlaybackPmetMetricReporter.getInstance(),
                playbackSession.getResources().getPlayerHealthReporter());
    }
}
