package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.SinglePlayerVideoPresentation;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.ViewFillingVideoPlayer;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qahooks.VerificationLogger;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Factory implementation for creating {@link VideoPresentation} instances backed by an {@link AndroidVideoPlayer}
 * for "video/mp4" content.
 */
public class AndroidVideoPresentationFactory extends VideoPresentationFactoryBase {

    private final Provider<AndroidVideoPlayer> mPlayerProvider;
    private final Provider<VideoPresentationEventReporter> mPresentationReporterProvider;
    private final MediaSystemSharedContext mContext;
    private final Provider<QOSCommunicationService> mQOSCommunicationServiceProvider;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;

    private final Provider<AndroidVideoPlayerDiagnosticsController> mDiagControllerProvider;

    @Inject
    public AndroidVideoPresentationFactory(@Nonnull final Provider<AndroidVideoPlayer> playerProvider,
                                           @Nonnull final Provider<VideoPresentationEventReporter> presentationReporterProvider,
                                           @Nonnull final Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider,
                                           @Nonnull final MediaSystemSharedContext context,
                                           @Nonnull final Provider<QOSCommunicationService> qosCommunicationServiceProvider
                                           ) {
        // The injected constructor uses the shared UserWatchSessionIdManager instance. The
        // package-private overload lets a caller supply its own.
        this(playerProvider, presentationReporterProvider, diagControllerProvider, context, qosCommunicationServiceProvider,
                UserWatchSessionIdManager.getInstance());
    }

    AndroidVideoPresentationFactory(@Nonnull final Provider<AndroidVideoPlayer> playerProvider,
                                    @Nonnull final Provider<VideoPresentationEventReporter> presentationReporterProvider,
                                    @Nonnull final Provider<AndroidVideoPlayerDiagnosticsController> diagControllerProvider,
                                    @Nonnull final MediaSystemSharedContext context,
                                    @Nonnull final Provider<QOSCommunicationService> qosCommunicationServiceProvider,
                                    @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager) {
        // Only "video/mp4" is supported, and newPlayer checks each specification's mime type
        // against this list.
        super(Lists.newArrayList("video/mp4"));
        mPlayerProvider = Preconditions.checkNotNull(playerProvider, "viewProvider");
        mPresentationReporterProvider = Preconditions.checkNotNull(presentationReporterProvider,
                "presentationReporterProvider");
        mDiagControllerProvider = Preconditions.checkNotNull(diagControllerProvider, "diagControllerProvider");
        mContext = Preconditions.checkNotNull(context, "context");
        mQOSCommunicationServiceProvider = Preconditions.checkNotNull(
                qosCommunicationServiceProvider, "qosCommunicationServiceProvider");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
    }

    /**
     * Create a {@link VideoPresentation} for the given specification.
     *
     * @param specification
     *            a {@link VideoSpecification} container specifying details relevant to how the
     *            video should be presented to the user.
     * @param file
     *            a {@link File} containing the video to present or null if the specified video is
     *            not located on disk.
     * @param videoOptions
     *            a {@link VideoOptions} container specifying general presentation characteristics.
     * @return a configured VideoPresentation instance, or null if a VideoPresentation couldn't be
     *         configured with the given parameters.
     */
    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification specification,
            @Nullable final File file,
            @Nonnull final VideoOptions videoOptions) {

        // This is null for an unsupported mime type. In that case no diagnostics controller or
        // event reporter is taken from the providers.
        VideoPlayerBase player = newPlayer(specification);
        if (player == null) {
            return null;
        }

        // Each presentation gets its own controller from the provider. It is given the
        // specification before being handed over, because its diagnostic string reads resolution,
        // bitrate, mime type and URL from it.
        final AndroidVideoPlayerDiagnosticsController diagnosticsController = mDiagControllerProvider.get();
        diagnosticsController.setVideoSpecification(specification);
        // The player is wrapped in a ViewFillingVideoPlayer built with the application context
        // rather than the shared context itself.
        return new SinglePlayerVideoPresentation(specification,
                videoOptions,
                new ViewFillingVideoPlayer(player, mContext.getAppContext()),
                mPresentationReporterProvider.get(),
                diagnosticsController,
                newLifecycleEventHandler(),
                file,
                new VerificationLogger(),
                mUserWatchSessionIdManager);
    }

    /**
     * Returns an {@link AndroidVideoPlayer} or null if this factory doesn't support the
     * specification's mime type.
     *
     * @param specification
     *            a detailed specification for the video.
     */
    @Nullable
    private VideoPlayerBase newPlayer(@Nonnull final VideoSpecification specification) {
        if (!supportsMimeType(specification.getMimeType())) {
            return null;
        }
        // A player is taken from the provider on each call that passes the mime check.
        return mPlayerProvider.get();
    }
}
