/*
 * Builds the video presentation for ad-enabled playback of content with the single supported MIME
 * type. newVideoPresentation returns null for any other MIME type and turns rapid-recap requests
 * into Feature content. It then hands off to newDAGBasedVideoPresentation, which builds a playback
 * session, the main player, a server-inserted timeline manager, a shared ad context, the
 * ad-enabled player and the ad state machine. The ad player, state machine and shared context
 * refer to each other, so they are created first and linked afterwards through initialize calls.
 * Long-lived dependencies are held by this singleton, and providers supply a fresh ad player and
 * volume manager on every build.
 */
package com.amazon.avod.playback.session;

import com.amazon.avod.content.config.PlaybackResourcesV2Config;
import com.amazon.avod.media.ads.internal.AdEnabledVideoPlayer;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachine;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.AdTransitioner;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.ads.internal.adplaybackstatemachine.AdEnabledPlaybackSharedContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.mobileads.AdvertisingIdCollector;
import com.amazon.avod.playback.smoothstream.ServerInsertedManifestTimelineManager;
import com.amazon.avod.qahooks.QAFailoverFeature;
import com.amazon.avod.qahooks.VerificationLogger;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Factory object that creates the necessary objects for Ad playback.
 *
 */
@Singleton
public class AdEnabledVideoPresentationFactory extends VideoPresentationFactoryBase {
    private final PlaybackSessionFactory mPlaybackSessionFactory;
    private final AmazonVideoPlayerFactory mAmazonVideoPlayerFactory;
    private final Provider<AdPlanFactory> mAdPlanFactoryProvider;
    /**
     * get() is called once per presentation to supply the volume manager handed to the ad state
     * machine.
     */
    private final Provider<VolumeManager> mVolumeManagerProvider;

    /**
     * get() is called once per presentation to produce the ad-enabled player, which is initialized
     * only after the state machine exists.
     */
    @Deprecated
    private final Provider<AdEnabledVideoPlayer> mAdEnabledVideoPlayerProvider;
    private final AdvertisingIdCollector mAdvertisingIdCollector;
    private final DiagnosticsOverlayToggler mDiagnosticsToggler;
    private final AdUriProxy mAdUriProxy;
    /**
     * Shared by every presentation: each build wraps it in a new AdTransitioner for that
     * presentation's shared ad context.
     */
    private final ExecutorService mExecutor;
    /**
     * One instance serves all presentations built by this singleton; the package-private
     * constructor lets a different one be supplied.
     */
    private final AdEnabledPlaybackStateMachineFactory mAdEnabledPlaybackStateMachineFactory;
    private final AdsConfig mAdsConfig;
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    /**
     * Passed unchanged to every MultiPlayerVideoPresentation this factory creates.
     */
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;
    private final PlaybackResourcesV2Config mPlaybackResourcesV2Config;


    /**
     * Only these eight dependencies come from injection. The other six are filled from
     * process-wide getInstance singletons or are created once here, so one
     * DiagnosticsOverlayToggler and one state machine factory are shared by every presentation.
     */
    @Inject
    public AdEnabledVideoPresentationFactory(
            @Nonnull final PlaybackSessionFactory playbackSessionFactory,
            @Nonnull final AmazonVideoPlayerFactory amazonVideoPlayerFactory,
            @Deprecated @Nonnull final Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider,
            @Nonnull final Provider<AdPlanFactory> adPlanFactoryProvider,
            @Nonnull final Provider<VolumeManager> volumeManagerProvider,
            @Nonnull final AdvertisingIdCollector advertisingIdCollectorProvider,
            @Nonnull final ExecutorService executor,
            @Nonnull final AdUriProxy adUriProxy) {
        this(playbackSessionFactory,
                amazonVideoPlayerFactory,
                adEnabledVideoPlayerProvider,
                adPlanFactoryProvider,
                volumeManagerProvider,
                advertisingIdCollectorProvider,
                executor,
                adUriProxy,
                AdsConfig.getInstance(),
                new DiagnosticsOverlayToggler(),
                new AdEnabledPlaybackStateMachineFactory(),
                MediaSystemSharedDependencies.getInstance(),
                UserWatchSessionIdManager.getInstance(),
                PlaybackResourcesV2Config.getInstance());
    }

    /**
     * Takes every dependency directly, which is how the six values defaulted by the injected
     * constructor can be replaced. Each argument is checked and stored in turn; a null stops
     * construction with a NullPointerException whose message names the argument.
     */
    AdEnabledVideoPresentationFactory(
            @Nonnull final PlaybackSessionFactory playbackSessionFactory,
            @Nonnull final AmazonVideoPlayerFactory amazonVideoPlayerFactory,
            @Deprecated @Nonnull final Provider<AdEnabledVideoPlayer> adEnabledVideoPlayerProvider,
            @Nonnull final Provider<AdPlanFactory> adPlanFactoryProvider,
            @Nonnull final Provider<VolumeManager> volumeManagerProvider,
            @Nonnull final AdvertisingIdCollector advertisingIdCollectorProvider,
            @Nonnull final ExecutorService executor,
            @Nonnull final AdUriProxy adUriProxy,
            @Nonnull final AdsConfig adsConfig,
            @Nonnull final DiagnosticsOverlayToggler diagnosticOverlayToggler,
            @Nonnull final AdEnabledPlaybackStateMachineFactory adEnabledPlaybackStateMachineFactory,
            @Nonnull final MediaSystemSharedDependencies mediaSystemSharedDependencies,
            @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager,
            @Nonnull final PlaybackResourcesV2Config playbackResourcesV2Config) {
        // Only the ASIN based mime type is supported
        super(Lists.newArrayList(new String[]{"video/aiv-asin"}));

        mPlaybackSessionFactory = Preconditions.checkNotNull(playbackSessionFactory,
                "playbackSessionFactory");
        mAmazonVideoPlayerFactory = Preconditions.checkNotNull(amazonVideoPlayerFactory,
                "amazonVideoPlayerFactory");
        mAdEnabledVideoPlayerProvider = Preconditions.checkNotNull(adEnabledVideoPlayerProvider,
                "adEnabledVideoPlayerProvider");
        mAdPlanFactoryProvider = Preconditions.checkNotNull(adPlanFactoryProvider,
                "adPlanFactoryProvider");
        mVolumeManagerProvider = Preconditions.checkNotNull(volumeManagerProvider,
                "volumeManagerProvider");
        mAdvertisingIdCollector = Preconditions.checkNotNull(advertisingIdCollectorProvider,
                "advertisingIdCollectorProvider");
        mExecutor = Preconditions.checkNotNull(executor, "executor");

        mAdUriProxy = Preconditions.checkNotNull(adUriProxy, "adUriProxy");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mDiagnosticsToggler = Preconditions.checkNotNull(diagnosticOverlayToggler, "diagnosticsOverlayToggler");

        mAdEnabledPlaybackStateMachineFactory = Preconditions.checkNotNull(adEnabledPlaybackStateMachineFactory,
                "adEnabledPlaybackStateMachineFactory");

        mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
        mPlaybackResourcesV2Config = Preconditions.checkNotNull(playbackResourcesV2Config, "playbackResourcesV2Config");
    }

    /**
     * The MIME check uses supportsMimeType, inherited from VideoPresentationFactoryBase, which
     * received the one-entry list in the constructor. An unsupported type returns null rather than
     * throwing.
     */
    @Nullable
    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpecification,
                                                  @Nullable final File fileDownload,
                                                  @Nonnull final VideoOptions videoOptions) {
        // These checks run before the MIME check, so a null argument throws even for a type that
        // would have been rejected.
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        Preconditions.checkNotNull(videoOptions, "videoOptions");

        if (!supportsMimeType(videoSpecification.getMimeType())) {
            // We don't support the specified MIME type
            return null;
        }

        // A rapid-recap request gets a rebuilt copy of its specification with content type
        // Feature, and that copy is used for the rest of the build. Any other request keeps the
        // original object unchanged.
        final boolean treatAsFeatureContentType = videoSpecification.isRapidRecapRequest();
        final VideoSpecification awareVideoSpecification = treatAsFeatureContentType
                ? VideoSpecification.newBuilder(videoSpecification)
                .setContentType(ContentType.Feature).build()
                : videoSpecification;

        return newDAGBasedVideoPresentation(awareVideoSpecification, fileDownload, videoOptions);
    }

    /**
     * Order matters in this method. The session comes first, because the player, timeline manager
     * and shared context are all built from it. The shared context must exist before the state
     * machine, which takes it as an argument. The ad player and shared context receive the state
     * machine only after it has been built.
     */
    @Nullable
    private VideoPresentation newDAGBasedVideoPresentation(@Nonnull final VideoSpecification videoSpecification,
                                                           @Nullable final File fileDownload,
                                                           @Nonnull final VideoOptions videoOptions) {
        // A non-null download file marks the session as offline; the same file, or null when
        // streaming, is later passed to the presentation.
        final boolean isDownloadOffline = (fileDownload != null);
        final PlaybackSession playbackSession = mPlaybackSessionFactory.newPlaybackSession(videoOptions, videoSpecification, isDownloadOffline);
        final PlaybackSessionResources resources = playbackSession.getResources();
        final PlaybackSessionContext context = playbackSession.getContext();
        // The main player is built from this session's resources and handed to QAFailoverFeature
        // before anything else holds a reference to it.
        final AmazonVideoPlayer amazonVideoPlayer = mAmazonVideoPlayerFactory.newAmazonVideoPlayer(playbackSession, videoSpecification);
        QAFailoverFeature.getInstance().prepare(amazonVideoPlayer);
        // One timeline manager instance, built from the session context, the main player's event
        // reporter and the specification's duration, is handed to both the state machine factory
        // and the ad player's initialize call.
        final ServerInsertedManifestTimelineManager asdTimelineManager =
                new ServerInsertedManifestTimelineManager(playbackSession.getContext(), amazonVideoPlayer.getEventReporter(),
                        videoSpecification.getDuration());

        // Create the context objects that are common to individual Ad players.
        final AdPlaybackStateMachineContext sharedContext = new AdEnabledPlaybackSharedContext(
                mAdUriProxy,
                new AdTransitioner(mExecutor),
                amazonVideoPlayer,
                amazonVideoPlayer.getDiagnosticController(), videoSpecification,
                resources.getEventReporter(),
                context, mAdsConfig);

        // The provider yields the player unconfigured; it gets the main player, state machine and
        // timeline manager only in initialize below.
        final AdEnabledVideoPlayer adEnabledVideoPlayer = mAdEnabledVideoPlayerProvider.get();

        // Create the state machine that drives ad playback
        final AdPlaybackStateMachine adPlaybackStateMachine = mAdEnabledPlaybackStateMachineFactory.newDAGBasedAdEnabledStateMachine(
                sharedContext,
                mVolumeManagerProvider.get(),
                mAdvertisingIdCollector,
                mDiagnosticsToggler, playbackSession, adEnabledVideoPlayer, asdTimelineManager,
                amazonVideoPlayer.getPlaybackExperienceController());

        // Registers the state machine on the session context as its ad-enabled playback manager,
        // so anything reading that context reaches the same instance.
        playbackSession.getContext().setAdEnabledPlaybackManager(adPlaybackStateMachine);

        // Has to follow state machine creation, because the player needs that state machine. The
        // state machine already received this player through the factory call.
        adEnabledVideoPlayer.initialize(amazonVideoPlayer, adPlaybackStateMachine, asdTimelineManager);

        // The shared context was built before the state machine existed, so this call completes
        // the two-way link to the state machine and ad player.
        sharedContext.initialize(adPlaybackStateMachine, adEnabledVideoPlayer);

        // The presentation gets the session, the possibly rewritten specification, and the main
        // player with its event reporter and diagnostic controller. It also receives the session's
        // lifecycle handler, a new VerificationLogger, the download file, the ad player and state
        // machine, the options, the watch-session ID manager and the session's heartbeat.
        return new MultiPlayerVideoPresentation(playbackSession,
                videoSpecification,
                amazonVideoPlayer, amazonVideoPlayer.getEventReporter(), amazonVideoPlayer.getDiagnosticController(),
                playbackSession.getResources().getVideoPlayerLifecyleEventHandler(),
                new VerificationLogger(),
                fileDownload,
                adEnabledVideoPlayer, adPlaybackStateMachine,
                videoOptions,
                mUserWatchSessionIdManager,
                resources.getPlaybackHeartbeatV2());
    }
}
