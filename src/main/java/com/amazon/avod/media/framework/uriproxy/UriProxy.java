package com.amazon.avod.media.framework.uriproxy;

import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadListenerSet;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the experience that allows a remote URL to be downloaded like it is saved in a local
 * location.
 */
public class UriProxy {
    /**
     * Used as the prefix to the local file.
     */
    protected static final String FILE_PREFIX = "cached";

    /**
     * {@link DownloadService} used to download requests.
     */
    protected final DownloadService mDownloadService;

    /**
     * {@link FileSystem} of the current platform used to find the files directory.
     */
    private final FileSystem mFileSystem;

    /**
     * Runs the remove and clear tasks.
     */
    protected final ExecutorService mExecutorService;

    /**
     * {@link DiskStorage} to write file contents when they are downloaded.
     */
    protected final DiskStorage mStorage;

    /**
     * Timeout value for a download request.
     */
    protected final long mDownloadTimeoutInNanos;

    /**
     * The priority tier given at construction.
     */
    protected final PriorityTier mPriorityTier;

    /**
     * Guards mPendingItems and mDownloadedItems together. A URI then moves from pending to
     * downloaded in one step, and RemoveTask can check both before deleting a file.
     */
    protected final Object mSetsLock;

    /**
     * Collection of items that have been completed and downloaded.
     */
    protected final UriCacheMap mDownloadedItems;

    /**
     * Collection of items that are currently being downloaded.
     */
    protected final HashMap<EnhancedURI, DownloadRequest> mPendingItems;

    /**
     * The directory in which remote items are downloaded locally to.
     */
    protected final String mCacheDirectory;

    /**
     * Job to remove all items from the downloadService when cleanup is called on to free up disk
     * space.
     */
    class ClearTask implements Runnable {
        @Override
        public void run() {
            synchronized (mSetsLock) {
                // Cancels from a copy so the loop is unaffected when cancellation callbacks, which
                // take the same reentrant lock, remove entries from mPendingItems.
                final ImmutableList<DownloadRequest> finalPendingList =
                    ImmutableList.copyOf((mPendingItems.values()));
                /* Cancel all the requests that have been submitted to the DownloadService */
                for (final DownloadRequest currentRequest : finalPendingList) {
                    mDownloadService.cancelDownloadRequest(currentRequest);
                }
                // Downloads that completed after cleanup() cleared tracking are dropped here too.
                mDownloadedItems.clear();

                /* Delete the cache directory, so that cached items can be removed in one fail swoop */
                try {
                    // Runs under the lock, so no download is recorded between clearing tracking and
                    // deleting. Deleting the whole directory removes every cached file at once. A
                    // failure is only logged, and the files stay on disk while tracking has
                    // already been cleared.
                    mStorage.delete(mCacheDirectory);
                } catch (final IOException e) {
                    PlayerDLog.warnf("Failed to clean session cache folder: %s", mCacheDirectory);
                }
            }
        }
    }

    /**
     * Job to remove an item from the downloadService when it is requested by a client.
     */
    class RemoveTask implements Runnable {
        private final EnhancedURI mRemoteUriToRemove;

        public RemoveTask(final EnhancedURI remoteUriToRemove) {
            mRemoteUriToRemove = remoteUriToRemove;
        }

        @Override
        public void run() {
            // The local path comes from the identifier and suffix, matching the path the save
            // callback wrote to.
            final URI localUri = translateToLocalUri(mRemoteUriToRemove);
            final File localFile = new File(localUri);

            synchronized (mSetsLock) {
                // Re-checked under the lock because a load for the same item may have started or
                // finished since remove() ran. In that case the file belongs to the new download
                // and is kept. The check also skips a file that is already gone.
                if (mDownloadedItems.contains(localUri)
                        || mPendingItems.containsKey(mRemoteUriToRemove)
                        || !localFile.exists()) {
                    return;
                }

                final boolean result = localFile.delete();
                if (!result) {
                    PlayerDLog.errorf("Could not delete file at uri %s", localUri.toString());
                }
            }
        }
    }

    /**
     * Instantiates a {@link UriProxy}.
     * @param service {@link DownloadService} used to submit items for downloading.
     * @param fileSystem {@link FileSystem} of the current platform.
     * @param executorService Queue that items can be submitted to.
     * @param cacheDirectoryName name to use for the cache directory.
     * @param downloadTimeoutInNanos Item download timeout.
     * @param priorityTier The priority tier kept by this {@link UriProxy}.
     */
    public UriProxy(final DownloadService service, final FileSystem fileSystem,
            final ExecutorService executorService,
            final String cacheDirectoryName, final long downloadTimeoutInNanos,
            final PriorityTier priorityTier) {
        this(service, fileSystem, executorService, cacheDirectoryName, new DiskStorage(),
                downloadTimeoutInNanos, priorityTier);
    }

    /**
     * Instantiates a {@link UriProxy}.
     * @param service {@link DownloadService} used to submit items for downloading.
     * @param fileSystem {@link FileSystem} for the current platform used to find the files directory.
     * @param executorService Queue that items can be submitted to.
     * @param cacheDirectoryName name to use for the cache directory.
     * @param storage Storage to write files.
     * @param downloadTimeoutInNanos Item download timeout.
     * @param priorityTier The priority tier kept by this {@link UriProxy}.
     */
    UriProxy(@Nonnull final DownloadService service, @Nonnull final FileSystem fileSystem,
            @Nonnull final ExecutorService executorService, @Nonnull final String cacheDirectoryName,
            @Nonnull final DiskStorage storage, final long downloadTimeoutInNanos,
            @Nonnull final PriorityTier priorityTier) {
        Preconditions.checkNotNull(cacheDirectoryName);

        mDownloadService = Preconditions.checkNotNull(service);
        mFileSystem = Preconditions.checkNotNull(fileSystem);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mStorage = Preconditions.checkNotNull(storage);
        mDownloadTimeoutInNanos = downloadTimeoutInNanos;
        mPriorityTier = Preconditions.checkNotNull(priorityTier);
        mSetsLock = new Object();
        mDownloadedItems = new UriCacheMap();
        mPendingItems = Maps.newHashMap();
        // The cache directory is <files dir>/<cacheDirectoryName>. ClearTask deletes this whole
        // directory.
        mCacheDirectory = mFileSystem.getFilesDir().getAbsolutePath() + File.separator + cacheDirectoryName;
    }

    /**
     * Starts the async downloading of the specified {@link EnhancedURI} if it is not already in the
     * process of downloading or it has already been downloaded.
     *
     * @param remoteUri {@link EnhancedURI} to download.
     * @param priority passed on to the {@link DownloadRequestPriority}.
     * @param initialDownloadedChunkCount passed on to the {@link DownloadRequestPriority}.
     * @param isPreroll whether this is a preroll, only logged.
     * @param priorityTier priority tier
     * @param listener Listener to call.
     */
    public void load(final EnhancedURI remoteUri, final long priority,
            final int initialDownloadedChunkCount, final boolean isPreroll,
            final PriorityTier priorityTier, @Nullable final DownloadListener listener) {
        Preconditions.checkNotNull(remoteUri);

        synchronized (mSetsLock) {
            /* Check to see if the request may already be queued, and dispatch the work to the
             * DownloadService if it does not */
            final URI localUri = translateToLocalUri(remoteUri);
            // mPendingItems is keyed by EnhancedURI, which does not override equals or hashCode.
            // The pending check therefore matches only the same instance. The downloaded check
            // goes by the local URI, so a different instance with the same identifier and suffix
            // counts as already downloaded.
            if (!mPendingItems.containsKey(remoteUri) && !mDownloadedItems.contains(localUri)) {
                // Construct a DownloadRequest and the save callback
                final DownloadRequestPriority requestPriority =
                        new DownloadRequestPriority(priorityTier, initialDownloadedChunkCount,
                                priority);
                final DownloadListenerSet downloadListenerSet = new DownloadListenerSet();
                // This listener moves the item from pending to downloaded, or drops it on failure
                // or cancel. Without it the item would stay pending and never be loaded again.
                downloadListenerSet.addListener(new UriProxyDownloadListener(remoteUri));

                // Add the given listener if provided
                if (listener != null) {
                    downloadListenerSet.addListener(listener);
                }

                // Create a BasicDownloadRequest
                final DownloadRequest request = new BasicDownloadRequest(remoteUri.getURI().toString(),
                        /* saveCallback= */ new UriProxySaveCallback(localUri.getPath()),
                        /* completeCallback= */ downloadListenerSet,
                        mDownloadTimeoutInNanos, requestPriority);

                /* Add it to the pending items, and then submit the request */
                mPendingItems.put(remoteUri, request);
                // The entry is put in mPendingItems before submitting. If a callback fires during
                // submission, it either re-enters the lock on this thread or waits for it. Either
                // way it finds the entry to remove instead of leaving a stale pending item.
                mDownloadService.submitDownloadRequest(
                        request,
                        false);
                // isPreroll is used only in this log line.
                PlayerDLog.logf("Submitted download request for URL: %s, prime preroll: %s, priority: %s",
                        request.getUrl(), isPreroll, priorityTier);
            }
        }
    }

    /**
     * This method will return non-null value if the specified item has been cached locally,
     * otherwise it will return null.
     *
     * @param remoteUri {@link EnhancedURI} to check for.
     * @return Local uri if the item is cached.
     */
    @Nullable
    public URI lookup(final EnhancedURI remoteUri) {
        synchronized (mSetsLock) {
            final URI localUri = translateToLocalUri(remoteUri);
            if (mDownloadedItems.contains(localUri)) {
                // Only finished downloads return a path. Pending or failed ones return null.
                return localUri;
            }
            return null;
        }
    }

    /**
     * This method will return true if the {@link URI} specified is currently cached.  It will not
     * show state of cancelled/pending files.
     *
     * @param remoteUri {@link EnhancedURI} to check for.
     *
     * @return true if it exists in the cache, false otherwise.
     */
    public boolean contains(final EnhancedURI remoteUri) {
        synchronized (mSetsLock) {
            // If the uri is null for some reason then it isn't contained in the cache
            if (remoteUri == null) {
                return false;
            }

            final URI localUri = translateToLocalUri(remoteUri);
            return mDownloadedItems.contains(localUri);
        }
    }

    /**
     * This method will cancel the download of the given {@link EnhancedURI} if it is currently in
     * the queue and being downloaded.
     *
     * @param remoteUri {@link EnhancedURI} to cancel.
     */
    public void cancel(final EnhancedURI remoteUri) {
        final DownloadRequest request;
        // The lock is held only to read the map. The DownloadService call runs without it.
        synchronized (mSetsLock) {
            /* Attempt to find the remote URI in the pending items, return if we can't. This will
             * be null if item is downloaded or has never been queued for download. */
            request = mPendingItems.get(remoteUri);
        }

        if (request != null) {
            /* Even if the item was pending, it is not guaranteed to still be pending, so we must
             * rely on the listener to clean up the collections once this request is completed/
             * cancelled/failed */
            mDownloadService.cancelDownloadRequest(request);
        }
        // Otherwise item is either (a) already downloaded, or (b) never queued in the first place
    }

    /**
     * This method will remove the specified {@link EnhancedURI} from tracking.
     *
     * @param remoteUri {@link EnhancedURI} to remove from tracked cache.
     */
    public void remove(final EnhancedURI remoteUri) {
        /* Always try canceling first, in case the item that needs to be removed is pending. With
         * this call, we don't really care what the caller thinks it is. */
        cancel(remoteUri);

        final boolean shouldRemoveLocalFile;
        synchronized (mSetsLock) {
            // Only items tracked as downloaded get their file deleted. A pending item is only
            // cancelled.
            shouldRemoveLocalFile = mDownloadedItems.remove(translateToLocalUri(remoteUri)) != null;
        }

        if (shouldRemoveLocalFile) {
            // Deletion runs on the executor, and RemoveTask re-checks the state before touching
            // the file.
            mExecutorService.execute(new RemoveTask(remoteUri));
        }
    }

    /**
     * This method will remove all of the downloaded items from the cache.
     */
    public void cleanup() {
        synchronized (mSetsLock) {
            // Tracking is cleared first so lookup() and contains() stop returning paths before
            // ClearTask deletes the files. Pending entries stay until their cancel callbacks
            // remove them.
            mDownloadedItems.clear();
        }

        mExecutorService.execute(new ClearTask());
    }

    /**
     * Converts an {@link EnhancedURI#getURI()} into a format that can be used to save/read from to
     * access the contents of the remote {@link EnhancedURI#getURI()}.
     *
     * @param remoteUri {@link EnhancedURI} to convert.
     *
     * @return Local URI.
     */
    @Nonnull
    URI translateToLocalUri(@Nonnull final EnhancedURI remoteUri) {
        Preconditions.checkNotNull(remoteUri);
        final String urlPath = remoteUri.getURI().getPath();
        final int suffixIndex = urlPath.lastIndexOf(".");
        String suffix = "";
        // Keeps the dot plus the next three characters. For example, "/v/seg1.mp4" gives ".mp4"
        // and "/p.html" gives ".htm". "/a.ts" has too few characters after the dot and gets no
        // suffix.
        if (suffixIndex >= 0 && urlPath.length() >= suffixIndex + 4) {
            /* Keep the last period and the three characters after it as the extension of the
             * cache file. */
            suffix = urlPath.substring(suffixIndex, suffixIndex + 4);
        }
        final String title = remoteUri.getIdentifier();
        // The file name is FILE_PREFIX, then the identifier, then the suffix. For example,
        // identifier "42" with path "/x.mp4" gives <cache dir>/cached42.mp4. Two EnhancedURIs with
        // an equal identifier and suffix share one file.
        return new File(mCacheDirectory + File.separator + FILE_PREFIX + title + suffix).toURI();
    }

    /**
     * {@link DownloadListener} to be provided in all download requests initiated by the {@link UriProxy}.
     */
    class UriProxyDownloadListener implements DownloadListener {
        private final EnhancedURI mRemoteUri;

        public UriProxyDownloadListener(final EnhancedURI remoteUri) {
            mRemoteUri = remoteUri;
        }

        @Override
        public void onSuccess(@Nonnull final DownloadRequest request, @Nonnull final DownloadStatistics stats) {
            synchronized (mSetsLock) {
                /* Remove it from the collection of pending urls */
                mPendingItems.remove(mRemoteUri);

                /* Add it to the collection of downloaded urls */
                mDownloadedItems.add(translateToLocalUri(mRemoteUri), stats.getBytesProcessed());
            }
            PlayerDLog.logf("Completed download from: %s", request.getUrl());
        }

        @Override
        public void onFailure(@Nonnull final DownloadRequest request, @Nonnull final Exception exception, @Nonnull final DownloadStatistics stats) {
            removePendingUri();
            PlayerDLog.logf("Failed to download from: %s", request.getUrl());
        }

        @Override
        public void onCancel(@Nonnull final DownloadRequest request) {
            removePendingUri();
            PlayerDLog.logf("Canceled download from: %s", request.getUrl());
        }

        @Override
        public void onDownloadProgress(@Nonnull final DownloadRequest request, @Nonnull final DownloadStatistics stats,
                                       final long newRemoteBytes) {
            PlayerDLog.devf("Reporting download progress from: %s", request.getUrl());
        }

        private void removePendingUri() {
            synchronized (mSetsLock) {
                /* Remove it from pending, but don't add it to finished items, so that it
                 * can be retried later */
                mPendingItems.remove(mRemoteUri);
            }
        }
    }

    /**
     * {@link SaveCallback} to be provided in all download requests initiated by the {@link UriProxy}.
     */
    class UriProxySaveCallback implements SaveCallback {
        private final String mSavePath;

        public UriProxySaveCallback(final String savePath) {
            mSavePath = savePath;
        }

        @Override
        public void save(final InputStream stream, final int contentLength)
                throws MediaException {
            try {
                mStorage.putInputStream(mSavePath, stream, contentLength);
            } catch (final IOException e) {
                // IOExceptions from storage surface as MediaException with DISK_IO_ERROR.
                throw GenericMediaException.wrapIfNeeded(e, StandardErrorCode.DISK_IO_ERROR);
            }
        }
    }
}
