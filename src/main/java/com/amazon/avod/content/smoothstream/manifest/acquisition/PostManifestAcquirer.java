/*
 * Replays manifests recorded to disk instead of fetching them: at construction every file in the
 * configured input folder is read and keyed by the millisecond timestamp in its name, and each
 * getManifestFromUrl call maps the time elapsed since the first call onto that recorded timeline,
 * then parses the latest recording at or before that point. The stopwatch is the only state that
 * changes between calls; cancel and shutdown do nothing.
 */
package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.Manifest;
import com.amazon.avod.content.smoothstream.manifest.ManifestParser;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.playback.LifecycleProfiler;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.threading.Tickers;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is an acquirer specifically implemented for troubleshooting via replaying manifests from disk.
 */
public class PostManifestAcquirer implements ManifestAcquirerInterface {
    @Nonnull
    private final ManifestParser mParser;
    @Nonnull
    private final Stopwatch mStopwatch;
    @Nonnull
    private final NavigableMap<Date, PostManifestFile> mStoredManifests;
    @Nonnull
    private final Date mStartTime;
    @Nonnull
    private final ArrayList<Date> mSortedKeys;

    /**
     * Reads the whole input folder here, before any request, with a stopwatch that stays stopped
     * until the first manifest request.
     */
    public PostManifestAcquirer(@Nonnull final ManifestParser parser) {
        this(parser, Stopwatch.createUnstarted(Tickers.androidTicker()), loadManifestsFromDisk());
    }

    PostManifestAcquirer(@Nonnull final ManifestParser parser, @Nonnull final Stopwatch stopwatch,
                         @Nonnull final TreeMap<Date, PostManifestFile> storedManifests) {
        mParser = Preconditions.checkNotNull(parser, "parser");
        mStopwatch = Preconditions.checkNotNull(stopwatch, "stopwatch");
        mStoredManifests = Preconditions.checkNotNull(storedManifests, "storedManifests");
        // firstKey throws NoSuchElementException on an empty map, so at least one stored manifest
        // is required; this earliest time anchors the replay timeline.
        mStartTime = mStoredManifests.firstKey();
        // Ascending copy of the keys, used only to report the chosen manifest's position in the
        // log.
        mSortedKeys = new ArrayList<Date>(mStoredManifests.keySet());
    }

    /**
     * Loads the stored manifests into memory for future use
     */
    private static TreeMap<Date,PostManifestFile> loadManifestsFromDisk() {
        PlayerDLog.logf("PostManifest: PostManifest enabled. We are replaying this title.");
        final TreeMap<Date, PostManifestFile> storedManifests = new TreeMap<>();
        final File mpds = new File(ManifestCapturerConfig.INSTANCE.getPostManifestInputFolder());
        // listFiles gives null when the path is not a readable directory; the empty map returned
        // then fails in the constructor.
        final File[] mpdData = mpds.listFiles();
        if (mpdData == null) {
            return storedManifests;
        }
        // Files sharing a timestamp overwrite each other, so the one listed last wins.
        for (final File f : mpdData) {
            final PostManifestFile postFile = new PostManifestFile(f.getAbsolutePath());
            storedManifests.put(postFile.getDate(), postFile);
        }
        PlayerDLog.logf("PostManifest: Loaded %s Manifests from Disk.", storedManifests.size());
        return storedManifests;
    }

    @Override
    public Manifest getManifestFromUrl(@Nonnull final ContentUrlSelector contentUrlSelector, @Nonnull final String lwaToken,
                                       @Nonnull final File fileCache, @Nonnull final PlayableContent playableContent,
                                       @Nonnull final ContentSessionType contentSessionType, boolean forceReload,
                                       @Nonnull final DrmScheme requestScheme, @Nonnull final LifecycleProfiler lifecycleProfiler,
                                       @Nullable final String injectedManifestUrl, @Nonnull final ContentType contentType,
                                       @Nullable final ContentManagementEventBus manifestAcquirerEventBus,
                                       AtomicBoolean useBackupCDN, AtomicBoolean isCanceled) throws ContentException {
        // Started only on the first request, so elapsed time counts from then and that first
        // request gets the earliest recording.
        if (!mStopwatch.isRunning()) {
            mStopwatch.start();
        }
        // Example: recordings at T, T+5000 and T+10000 ms with 7000 ms elapsed give target T+7000,
        // resolved to T+5000.
        final Date targetDate = getRecordedManifestForElapsedTime(mStopwatch.elapsed(TimeUnit.MILLISECONDS));
        final PostManifestFile file = mStoredManifests.get(targetDate);

        // binarySearch over the ascending keys gives a zero-based index; adding one makes it a
        // 1-of-N position.
        PlayerDLog.logf("PostManifest: Loading manifest %s of %s \n",
                Arrays.binarySearch(mSortedKeys.toArray(), targetDate) + 1, mSortedKeys.size());
        // Each call parses from a fresh buffer, so the same recording can be served repeatedly.
        return mParser.parse(file.getByteBuffer(), requestScheme);
    }

    protected Date getRecordedManifestForElapsedTime(final long elapsedTime) {
        final Date targetDate = new Date(mStartTime.getTime() + elapsedTime);
        PlayerDLog.logf("PostManifest: Loading manifest at target date %s\n", targetDate.toString());
        // Elapsed time is never negative, so the target is never before the first key and
        // floorEntry always finds an entry; past the last recording, that last one is returned on
        // every later call.
        return mStoredManifests.floorEntry(targetDate).getKey();
    }

    @Override
    public void cancel() {
        // No op
    }

    @Override
    public void shutdown() {
        // No op
    }

    /**
     * Represents an MPD captured by post manifest within player
     */
    static class PostManifestFile {
        @Nonnull
        private final Date mTimeOfDownload;
        @Nonnull
        private final String mMPD;

        /**
         * The file name must be a decimal millisecond epoch time, or parseLong throws
         * NumberFormatException; read failures become an unchecked RuntimeException.
         */
        PostManifestFile(@Nonnull final String filename) {
            Preconditions.checkNotNull(filename, "filename");
            final File file = new File(filename);
            final String dateString = file.getName();
            final long download = Long.parseLong(dateString);
            mTimeOfDownload = new Date(download);
            try {
                mMPD = Files.toString(file, Charsets.UTF_8);
            } catch (final IOException e) {
                throw new RuntimeException("unable to parse " + filename);
            }
        }

        Date getDate() {
            return mTimeOfDownload;
        }

        /**
         * Wraps a new byte array on each call, positioned at zero, so a caller consuming the
         * buffer does not affect later calls.
         */
        ByteBuffer getByteBuffer() {
            return ByteBuffer.wrap(mMPD.getBytes(Charsets.UTF_8));
        }
    }
}
