/*
 * Drives seek-preview images for one playback at a time. prepareForPlayback builds a plugin
 * context and TrickplayPlugin for the presentation, plus an event dispatch and TrickplayController
 * for its player. onPlaybackStarted runs the plugin through an executor, and its completion hands
 * the loaded index to the controller. One PlaybackControllerContext is shared: requestTrickplay
 * writes the wanted position into it, and the seek thumb handler given to the controller reads
 * that position back. reset tears the per-playback objects down so the feature can be prepared
 * again, and destroy turns every later prepare or start into a no-op.
 */
package com.amazon.video.sdk.avod.playbackclient.activity.feature;

import android.content.Context;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.image.TrickplayIndex;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutorListener;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayLoadingResponse;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.video.sdk.avod.playbackclient.control.PlaybackEventDispatchFactory;
import com.amazon.video.sdk.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.video.sdk.avod.playbackclient.trickplay.TrickplayController;
import com.amazon.video.sdk.avod.playbackclient.trickplay.TrickplayImageLoader;
import com.amazon.video.sdk.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Trick-play (seek preview image) feature of a playback. prepareForPlayback sets up the trickplay
 * download for the presentation, onPlaybackStarted runs it, and once the trickplay index is
 * loaded each requestTrickplay loads the image for a position and hands it to the listener given
 * to initialize.
 */
public class PlaybackTrickplayFeature {
    /**
     * Per-title folder under the general file dir for streaming plugin data, as the subtitle
     * feature uses.
     */
    private static final String STREAMING_SUB_DIR = "streaming-plugins/%s";

    /**
     * Supplies the position whose image is loaded while the user scrubs.
     */
    public interface TrickplaySeekThumbHandler {
        /**
         * Called once the trickplay index is loaded.
         */
        void initialize(@Nonnull TrickplayIndex trickplayIndex);

        /**
         * The position, in milliseconds, whose image is wanted; negative when none.
         */
        long getThumbPositionForScrubbing();
    }

    private final Context mContext;
    private final DownloadService mDownloadService;
    /**
     * Set only by destroy and never cleared; checked at the start of prepareForPlayback and
     * onPlaybackStarted.
     */
    private final AtomicBoolean mIsDestroyed = new AtomicBoolean(false);
    /**
     * Outlives reset, so one context serves every playback of this feature and holds the scrub
     * position that requestTrickplay writes.
     */
    private final PlaybackControllerContext mPlaybackControllerContext = new PlaybackControllerContext("Trickplay");
    /**
     * Handed to each TrickplayController; its initialize only logs, and it reports whatever
     * position the shared context holds, the invalid value until a request arrives.
     */
    private final TrickplaySeekThumbHandler mSeekThumbHandler = new TrickplaySeekThumbHandler() {
        @Override
        public void initialize(@Nonnull final TrickplayIndex trickplayIndex) {
            PlayerDLog.logf("PlaybackTrickplayFeature: trickplay index loaded");
        }

        @Override
        public long getThumbPositionForScrubbing() {
            return mPlaybackControllerContext.getThumbPosition();
        }
    };

    /**
     * Set by initialize and read when prepareForPlayback builds the controller, so initialize must
     * come first for the controller to get it.
     */
    @Nullable
    private TrickplayImageLoader.ImageLoaderListener mImageLoaderListener;
    @Nullable
    private ContentFetcherPluginContext mPluginContext;
    @Nullable
    private TrickplayPlugin mTrickplayPlugin;
    @Nullable
    private ContentFetcherPluginExecutor mPluginExecutor;
    @Nullable
    private PlaybackEventDispatch mPlaybackEventDispatch;
    @Nullable
    private TrickplayController mTrickplayController;

    public PlaybackTrickplayFeature(@Nonnull final Context context) {
        // Takes the download service from the MediaSystem singleton; the other constructor lets a
        // caller pass its own.
        this(context, MediaSystem.getInstance().getDownloadService());
    }

    PlaybackTrickplayFeature(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
        mContext = Preconditions.checkNotNull(context, "context");
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        // Starts with no scrub position, the same value reset restores.
        mPlaybackControllerContext.setThumbPosition(PlaybackControllerContext.INVALID_MILLIS_VALUE);
    }

    /**
     * Sets the listener that receives the loaded images.
     */
    public void initialize(@Nonnull final TrickplayImageLoader.ImageLoaderListener imageLoaderListener) {
        mImageLoaderListener = Preconditions.checkNotNull(imageLoaderListener, "imageLoaderListener");
    }

    /**
     * Sets up the trickplay download and the image controller for the presentation.
     */
    public void prepareForPlayback(@Nonnull final VideoPresentation videoPresentation) {
        Preconditions.checkNotNull(videoPresentation, "videoPresentation");
        // After destroy nothing is built, so no controller or dispatch attaches to the player.
        if (mIsDestroyed.get()) {
            return;
        }
        final VideoPlayer player = videoPresentation.getPlayer();
        // Without a presentation storage path, a title id of t1 gives the folder
        // streaming-plugins/t1 under the general file dir.
        final VideoSpecification videoSpecification = videoPresentation.getSpecification();
        // The presentation's storage path is preferred, as for subtitles.
        final File pluginStorageFile = videoPresentation.getStoragePath() != null
                ? videoPresentation.getStoragePath()
                : new File(StorageHelper.getInstance().getGeneralFileDir(),
                        String.format(STREAMING_SUB_DIR, videoSpecification.getTitleId()));
        // Kept in a field because onPlaybackStarted builds the executor from this same context.
        mPluginContext = new ContentFetcherPluginContext(videoSpecification.getTitleId(), videoSpecification.getContentType(),
                videoSpecification, pluginStorageFile, videoPresentation.getReporter(),
                ContentFetcherPluginContext.PluginSessionType.PLAYBACK, true, null,
                videoPresentation.getVideoOptions().getSessionContext(), null, false);
        mTrickplayPlugin = new TrickplayPlugin(mContext, mDownloadService);
        mTrickplayPlugin.init(mPluginContext);

        // The dispatch is built on the shared context, and initialize is called on it before it is
        // handed to the controller.
        mPlaybackEventDispatch = new PlaybackEventDispatchFactory().createAndAttachDispatch(player, mPlaybackControllerContext);
        mPlaybackEventDispatch.initialize();
        mTrickplayController = new TrickplayController(mImageLoaderListener, player, mPlaybackEventDispatch,
                mSeekThumbHandler, mContext);
    }

    /**
     * Starts the trickplay download; images can be requested once it has completed.
     */
    public void onPlaybackStarted() {
        // Fields are read once into locals so the null check and the later use see the same
        // objects even if reset clears the fields meanwhile.
        final ContentFetcherPluginContext pluginContext = mPluginContext;
        final TrickplayPlugin trickplayPlugin = mTrickplayPlugin;
        // Returns silently when prepareForPlayback has not run since the last reset, or after
        // destroy.
        if (mIsDestroyed.get() || pluginContext == null || trickplayPlugin == null) {
            return;
        }
        // The executor is built over a set holding only this plugin and kept in a field so reset
        // can cancel it.
        mPluginExecutor = new ContentFetcherPluginExecutorFactory().newPluginExecutor(pluginContext,
                ImmutableSet.<ContentFetcherPlugin>of(trickplayPlugin));
        mPluginExecutor.addPluginListener(new ContentFetcherPluginExecutorListener() {
            @Override
            public void onDownloadStart(@Nonnull final ContentFetcherPlugin plugin) {
                PlayerDLog.devf("PlaybackTrickplayFeature: onDownloadStart plugin: %s", plugin);
            }

            @Override
            public void onDownloadComplete(@Nonnull final ContentFetcherPlugin plugin, @Nonnull final TimeSpan downloadedTime) {
                // The plugin captured at start is used, not the field, so a completion after reset
                // still reads that plugin's result; the controller check then drops it.
                onTrickplayDownloaded(trickplayPlugin);
            }
        });
        mPluginExecutor.start();
    }

    private void onTrickplayDownloaded(@Nonnull final TrickplayPlugin trickplayPlugin) {
        // The controller is read at completion time; null means reset or destroy ran since start,
        // and a null result means nothing was loaded, so both cases return without registering.
        final TrickplayController controller = mTrickplayController;
        final TrickplayLoadingResponse response = trickplayPlugin.getResult();
        if (controller == null || response == null) {
            return;
        }
        final Optional<TrickplayIndex> trickplayIndex = response.getTrickplayIndex();
        // Without an index no images can be loaded, so only the loading status is logged.
        if (trickplayIndex.isPresent()) {
            controller.registerForImageUpdates(trickplayIndex.get());
        } else {
            PlayerDLog.warnf("PlaybackTrickplayFeature: no trickplay index, status %s", response.getLoadingStatus());
        }
    }

    /**
     * Loads the image for the position, in milliseconds; it reaches the listener given to
     * initialize. Nothing is loaded before the trickplay index is.
     */
    public void requestTrickplay(final long positionMillis) {
        // The position must be stored before notifying, because the seek thumb handler answers
        // with the value held here; this runs even before prepare or after destroy, since it only
        // touches the shared context.
        mPlaybackControllerContext.setThumbPosition(positionMillis);
        mPlaybackControllerContext.notifyProgressChanged();
    }

    /**
     * Stops the download and the image updates of the current playback.
     */
    public void reset() {
        // The executor is cancelled first; a completion that still arrives finds the controller
        // field null and registers nothing.
        if (mPluginExecutor != null) {
            mPluginExecutor.cancel();
            mPluginExecutor = null;
        }
        if (mTrickplayController != null) {
            mTrickplayController.disable();
            mTrickplayController = null;
        }
        if (mTrickplayPlugin != null) {
            mTrickplayPlugin.clear();
            mTrickplayPlugin = null;
        }
        mPlaybackEventDispatch = null;
        mPluginContext = null;
        // Clears the scrub position so a later playback does not begin with the previous one.
        mPlaybackControllerContext.setThumbPosition(PlaybackControllerContext.INVALID_MILLIS_VALUE);
    }

    /**
     * Releases the feature; it does nothing afterwards.
     */
    public void destroy() {
        // The flag is set before reset, so any prepare or start that begins after this line
        // returns early.
        mIsDestroyed.set(true);
        reset();
    }
}
