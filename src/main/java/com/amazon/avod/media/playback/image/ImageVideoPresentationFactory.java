/*
 * Builds video presentations that play still images through the playback pipeline.
 * newVideoPresentation first calls newPlayer, which returns an ImageVideoPlayer only when the
 * spec's MIME type is supported. It then takes a diagnostics controller from its provider, gives
 * it the spec, wraps the player in a ViewFillingVideoPlayer tied to the application context, and
 * assembles a SinglePlayerVideoPresentation. Every call asks the player, reporter and controller
 * providers again, and the session id manager fixed at construction is shared by every
 * presentation.
 */
package com.amazon.avod.media.playback.image;

import android.content.Context;

import com.amazon.avod.media.playback.SinglePlayerVideoPresentation;
import com.amazon.avod.media.playback.UserWatchSessionIdManager;
import com.amazon.avod.media.playback.VideoOptions;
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
import javax.inject.Inject;
import javax.inject.Provider;

public class ImageVideoPresentationFactory extends VideoPresentationFactoryBase {
    private final Provider<ImageVideoPlayer> mPlayerProvider;
    private final Context mContext;
    private final Provider<VideoPresentationEventReporter> mPresentationReporterProvider;
    private final Provider<ImageVideoPlayerDiagnosticsController> mDiagControllerProvider;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;

    /**
     * @param context the {@link Context} of the Application
     */
    @Inject
    public ImageVideoPresentationFactory(final Provider<ImageVideoPlayer> playerProvider,
                                         final Provider<VideoPresentationEventReporter> presentationReporterProvider,
                                         final Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider,
                                         final Context context) {
        // The injected constructor passes the process-wide UserWatchSessionIdManager from
        // getInstance. Use the five-argument constructor to supply a different manager.
        this(playerProvider, presentationReporterProvider, diagControllerProvider, context, UserWatchSessionIdManager.getInstance());
    }

    public ImageVideoPresentationFactory(@Nonnull final Provider<ImageVideoPlayer> playerProvider,
                                         @Nonnull final Provider<VideoPresentationEventReporter> presentationReporterProvider,
                                         @Nonnull final Provider<ImageVideoPlayerDiagnosticsController> diagControllerProvider,
                                         @Nonnull final Context context,
                                         @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager) {
        // Hands the base class the JPEG and PNG MIME types. newPlayer later checks specs against
        // the base class's supportsMimeType.
        super(Lists.newArrayList("image/jpeg", "image/png"));
        // Each dependency is checked here, so a null fails at construction with the parameter name
        // as the message rather than later inside newVideoPresentation.
        mPlayerProvider = Preconditions.checkNotNull(playerProvider, "playerProvider");
        mPresentationReporterProvider = Preconditions.checkNotNull(presentationReporterProvider, "presentationReporterProvider");
        mDiagControllerProvider = Preconditions.checkNotNull(diagControllerProvider, "diagControllerProvider");
        mContext = Preconditions.checkNotNull(context, "context");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");
    }

    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpec,
                                                  final File cdmStorageDir,
                                                  @Nonnull final VideoOptions options) {
        final ImageVideoPlayer imagePlayer = newPlayer(videoSpec);
        // A null player means the MIME type is unsupported. The caller then gets null, and no
        // controller or reporter is taken from their providers.
        if (imagePlayer == null) {
            return null;
        }

        // The controller is given the spec before it is handed to the presentation, so it already
        // knows what is being played.
        final ImageVideoPlayerDiagnosticsController controller = mDiagControllerProvider.get();
        controller.setVideoSpecification(videoSpec);

        // cdmStorageDir is passed along unchanged, and each presentation gets its own
        // VerificationLogger and the handler returned by newLifecycleEventHandler.
        return new SinglePlayerVideoPresentation(
                videoSpec,
                options,
                new ViewFillingVideoPlayer(imagePlayer, mContext),
                mPresentationReporterProvider.get(),
                controller,
                newLifecycleEventHandler(),
                cdmStorageDir,
                new VerificationLogger(),
                mUserWatchSessionIdManager);
    }

    /* Returns null when the spec's MIME type isn't supported. */
    ImageVideoPlayer newPlayer(final VideoSpecification videoSpec) {
        // For example, a spec with "image/png" continues to the provider, while one with
        // "video/mp4" returns null here.
        if (!supportsMimeType(videoSpec.getMimeType())) {
            return null;
        }

        return mPlayerProvider.get();
    }
}
