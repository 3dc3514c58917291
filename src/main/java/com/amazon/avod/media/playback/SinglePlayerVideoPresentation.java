package com.amazon.avod.media.playback;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qahooks.VerificationLogger;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides access to the {@link VideoPlayer} and scopes related concepts (e.g. VideoSpecification) as a whole.
 */
public class SinglePlayerVideoPresentation implements VideoPresentation {
    /* Stores all the permanent information used by this class. */
    private final VideoSpecification mSpec;
    private final VideoOptions mVideoOptions;
    private final VideoPlayer mPlayer;
    private final VideoPresentationEventReporter mReporter;
    private final DiagnosticsController mDiagController;
    private final VerificationLogger mVerificationLogger;
    private final UserWatchSessionIdManager mUserWatchSessionIdManager;

    /**
     * Note this field is protected only so that subclasses will have access to it, it should never be directly modified by them.
     */
    protected final VideoPlayerLifecyleEventHandler mEventProxy;
    
    private final File mStoragePath;

    /**
     * Initializes an object of this type and registers it with the event proxy.
     * 
     * @param spec Defines what content will be played back.
     * @param videoOptions Contains extra information needed while playing the content.
     * @param player The object used to render or download this player.
     * @param reporter Records metrics using the specified info during the lifetime of this presentation.
     * @param diagController Allows registering customers to monitor playback.
     * @param eventProxy Forwards events so clients may be notified.
     * @param storagePath The location where downloaded files will be stored.
     * @param verificationLogger Logger initialized with this presentation when it is prepared.
     * @param userWatchSessionIdManager used to set the generated userWatchSessionId.
     */
    public SinglePlayerVideoPresentation(
            @Nonnull final VideoSpecification spec,
            @Nonnull final VideoOptions videoOptions,
            @Nonnull final VideoPlayer player,
            @Nonnull final VideoPresentationEventReporter reporter,
            @Nonnull final DiagnosticsController diagController,
            @Nonnull final VideoPlayerLifecyleEventHandler eventProxy,
            @Nullable final File storagePath, 
            @Nonnull final VerificationLogger verificationLogger,
            @Nonnull final UserWatchSessionIdManager userWatchSessionIdManager) {
        mSpec = Preconditions.checkNotNull(spec, "mSpec parameter cannot be null.");
        mVideoOptions = Preconditions.checkNotNull(videoOptions, "mVideoOptions parameter cannot be null");
        mPlayer = Preconditions.checkNotNull(player, "mPlayer parameter cannot be null.");
        mReporter = Preconditions.checkNotNull(reporter, "mReporter parameter cannot be null.");
        mDiagController = Preconditions.checkNotNull(diagController, "mDiagController parameter cannot be null.");
        mVerificationLogger = Preconditions.checkNotNull(verificationLogger, "verificationLogger parameter cannot be null.");
        mUserWatchSessionIdManager = Preconditions.checkNotNull(userWatchSessionIdManager, "userWatchSessionIdManager");

        mEventProxy = Preconditions.checkNotNull(eventProxy, "mEventProxy parameter cannot be null.");
        // The proxy is bound to this presentation here, before prepareAsync adds the proxy to the
        // player, so it already knows its presentation when player events start to arrive.
        mEventProxy.setPresentation(this);

        // May be null; it is passed unchanged to the player, whose contract treats null as a
        // source that does not support downloading.
        mStoragePath = storagePath;
    }

    @Nonnull
    @Override
    public VideoPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public PlaybackEventReporter getReporter() {
        return mReporter.getPlaybackReporter();
    }

    @Nonnull
    @Override
    public VideoSpecification getSpecification() {
        return mSpec;
    }

    @Nonnull
    @Override
    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    @Nullable
    @Override
    public File getStoragePath() {
        return mStoragePath;
    }

    @Nonnull
    @Override
    public DiagnosticsController getDiagnosticsController() {
        return mDiagController;
    }

    @Override
    public void prepareAsync() throws MediaException {
        final VideoSpecification spec = getSpecification();
        // The watch-session key is the title id only for the "video/aiv-asin" mime type; every
        // other type is keyed by its URL.
        final String titleOrUrl = spec.getMimeType().equals("video/aiv-asin") ? spec.getTitleId() : spec.getUrl();
        // Reuses an existing id for the same key, so playing the same title again keeps its
        // watch-session id until the manager entry is removed or cleared.
        final String userWatchSessionId = mUserWatchSessionIdManager.getOrCreate(titleOrUrl,
                                                                                 spec.getMultiviewType() != MultiviewType.NONE,
                                                                                 spec.isTrailer());
        // The reporter and verification logger are initialized first, and the proxy is added
        // before prepareAsync, so events raised while preparing reach an initialized reporter.
        mReporter.initialize(this, userWatchSessionId);
        mVerificationLogger.initialize(this);
        mPlayer.addListener(mEventProxy);

        PlayerDLog.logf("Preparing presentation for: %s", spec);
        mPlayer.prepareAsync(spec, mStoragePath);
    }

    @Override
    public void terminate(final boolean cleanup) {
        PlayerDLog.logf("Terminating presentation for: %s", getSpecification());
        // The cleanup flag becomes the player's immediate flag; no error report is passed for a
        // teardown requested here.
        mPlayer.terminate(cleanup, null);
    }

    @Override
    public void setListener(@Nonnull final VideoPresentationEventListener listener) {
        Preconditions.checkNotNull(listener, "listener");
        // Each call forwards to addConcreteListener; nothing here removes a listener passed
        // earlier.
        mEventProxy.addConcreteListener(listener);
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        Preconditions.checkNotNull(settings, "settings");
        // Diagnostics are updated before the player, so both see the same settings.
        mDiagController.setRenderingSettings(settings);
        mPlayer.setRenderingSettings(settings);
    }
}
