/*
 * Picks and builds the live trickplay image downloader for a streaming session. One shared
 * instance reads the storage helper and downloader config once. createImageDownloader measures the
 * session's media time window and asks the config which strategy fits that length. It then builds
 * a multipass or serial downloader. Both get the same per-title directory and a new reporter wired
 * to the playback event reporter, the event bus and the PMET reporter. Any other strategy yields
 * null, so callers must handle having no downloader.
 */
package com.amazon.avod.content.image;

import android.content.Context;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.ImageDownloader;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates image downloaders.
 */
public class ImageDownloaderFactory {
    /**
     * Last path segment of the downloader directory, placed below streaming-plugins/<titleId>.
     */
    private static final String LIVE_TRICKPLAY_SUB_DIR = "live_trickplay";

    @Nonnull
    private final StorageHelper mStorageHelper;
    @Nonnull
    private final ImageDownloaderConfig mConfig;

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call, with no
     * explicit locking.
     */
    private static final class SingletonHolder {
        public static final ImageDownloaderFactory INSTANCE = new ImageDownloaderFactory();
    }

    public static ImageDownloaderFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so getInstance is the only way to get the factory; both helpers are fetched once
     * here and kept for the factory's lifetime.
     */
    private ImageDownloaderFactory() {
        mStorageHelper = StorageHelper.getInstance();
        mConfig = ImageDownloaderConfig.getInstance();
    }

    /**
     * Creates an ImageDownloader instance based on the configuration for the given duration.
     */
    @Nullable
    public ImageDownloader createImageDownloader(@Nonnull final Context context, @Nonnull final ContentSessionContext streamingSessionContext,
                                                 @Nonnull final VideoSpecification videoSpecification, @Nonnull final StreamIndex imageStreamIndex,
                                                 @Nonnull final PlaybackEventReporter playbackEventReporter, @Nonnull final ContentManagementEventBus contentManagementEventBus) {
        // The reporter and event bus are not checked here; the ImageDownloaderReporter constructor
        // below rejects them if null, before any strategy is chosen.
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(streamingSessionContext, "sessionContext");
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        Preconditions.checkNotNull(imageStreamIndex, "imageStreamIndex");

        // Only builds the File path for the downloaders; this method does not touch the disk.
        final File rootFile = createLiveTrickplayRootDirectory(videoSpecification);
        final ImageDownloaderReporter imageDownloaderReporter = new ImageDownloaderReporter(
                playbackEventReporter,
                contentManagementEventBus,
                PlaybackPmetMetricReporter.getInstance());

        // Math.abs keeps the length non-negative whichever bound is larger; a window from 10 s to
        // 70 s gives 60,000,000,000 ns either way.
        final long durationNanos = Math.abs(
                streamingSessionContext.getState().getMediaTimeWindowEndNanos() -
                streamingSessionContext.getState().getMediaTimeWindowStartNanos());

        // The strategy depends only on the window length, so two sessions with equal windows get
        // the same kind of downloader.
        final ImageDownloadStrategy imageDownloadStrategy = mConfig.getImageDownloadStrategy(durationNanos);

        switch (imageDownloadStrategy) {
            case MULTIPASS:
                PlayerDLog.logf("Selecting MultipassImageDownloader");
                return new MultipassImageDownloader(
                        context,
                        streamingSessionContext,
                        imageStreamIndex,
                        rootFile,
                        imageDownloaderReporter);
            case SERIAL:
                PlayerDLog.logf("Selecting SerialImageDownloader");
                return new SerialImageDownloader(
                        context,
                        streamingSessionContext,
                        imageStreamIndex,
                        rootFile,
                        imageDownloaderReporter);
            // Reached for any strategy other than MULTIPASS and SERIAL; the value is logged and no
            // downloader is built.
            default:
                PlayerDLog.warnf("No live trickplay image downloaders enabled by config %s, returning null", imageDownloadStrategy.name());
                return null;
        }
    }

    @Nonnull
    private File createLiveTrickplayRootDirectory(@Nonnull final VideoSpecification videoSpecification) {
        // Locale.ENGLISH keeps the formatted path independent of the device locale; a title id of
        // abc gives <generalFileDir>/streaming-plugins/abc/live_trickplay.
        final File parentDirectory = new File(mStorageHelper.getGeneralFileDir(), String.format(Locale.ENGLISH, "streaming-plugins/%s", videoSpecification.getTitleId()));
        return new File(parentDirectory, LIVE_TRICKPLAY_SUB_DIR);
    }
}
