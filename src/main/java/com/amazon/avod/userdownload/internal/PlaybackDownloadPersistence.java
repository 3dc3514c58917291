package com.amazon.avod.userdownload.internal;

import android.content.Context;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.core.InitializationException;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.core.PlayerInitializationErrorCode;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ProfiledLock;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provide the primary point of access to persistence operations for {@link PlaybackDownload}
 * records.
 * 
 * This class is meant to be thread safe.
 */
public class PlaybackDownloadPersistence
{
    // States in which an existing record may be updated.
    public static final ImmutableSet<UserDownloadState> UPDATE_ALLOWED_STATES = ImmutableSet.copyOf(Sets.difference(
            ImmutableSet.copyOf(UserDownloadState.values()),
            ImmutableSet.of(
                    // we never want to write DELETED state to any place except memory persistence
                    UserDownloadState.DELETED,
                    
                    // we never want to modify QUEUEING state.
                    UserDownloadState.QUEUEING)));
    
    /**
     * Add and update states are disjoint: QUEUEING is written only by add and refused by update,
     * so an updated record must carry some other state.
     */
    private static final ImmutableSet<UserDownloadState> ADD_ALLOWED_STATES = ImmutableSet.of(
            // for any new record, we need to always start it's life in
            // QUEUEING state.
            UserDownloadState.QUEUEING);

    /**
     * DELETED is accepted only here and refused by update, so marking a record DELETED leaves
     * removal as its only way out of persistence.
     */
    private static final ImmutableSet<UserDownloadState> REMOVE_ALLOWED_STATES = ImmutableSet.of(
            // for any record we want to remove from persistence, we need to make
            // sure it has first been marked as DELETED.
            UserDownloadState.DELETED);

    /**
     * Null until initialize() swaps in the cache read from disk; every public reader checks the
     * latch first.
     */
    private PlaybackDownloadMemoryCache mDownloadsMemoryCache;
    
    /**
     * Indicates if the provider has been initialized yet.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    
    // Multithreaded access to all private state begins here
    private final ProfiledLock mLock = new ProfiledLock(this, ProfiledLock.ThreadUsage.ANY);
    
    private final StorageHelper mStorageHelper;
    
    private final PlaybackDownloadDiskPersistence mDiskPersistance;

    /**
     * Executes persistence tasks on separate background thread.
     */
    private final ListeningExecutorService mPersistanceExecutor;
    
    public PlaybackDownloadPersistence(@Nonnull final StorageHelper storageHelper,
            @Nonnull final PlaybackDownloadDiskPersistence diskPersistance, @Nonnull final ListeningExecutorService persistanceExecutor) {
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
        mDiskPersistance = Preconditions.checkNotNull(diskPersistance, "diskPersistance");
        mPersistanceExecutor = Preconditions.checkNotNull(persistanceExecutor, "persistanceExecutor");
    }
    
    public PlaybackDownloadPersistence(@Nonnull final StorageHelper storageHelper, @Nonnull final PlaybackDownloadDiskPersistence diskPersistance) {
        // A single thread runs disk tasks in submission order. Every submit happens while mLock is
        // held, so disk writes follow the order of the memory updates.
        this(storageHelper, diskPersistance, MoreExecutors.listeningDecorator(ExecutorBuilder.newBuilderFor(PlaybackDownloadPersistence.class)
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.DEBUG)
            .build()));
    }
    
    public void initialize(@Nonnull final Context context, @Nonnull final PlaybackDownloadSharedComponents sharedComponents) throws InitializationException {
        Preconditions.checkNotNull(context, "context");
        
        mInitializationLatch.start(30, TimeUnit.SECONDS);
        
        final PlaybackDownloadMemoryCache downloadsMemoryCache;
        
        // A failure to initialize or read the disk persistence fails the initialization
        try {
            // Disk is read outside mLock. Only RuntimeException is wrapped, and on that path the
            // latch is never completed.
            mDiskPersistance.initialize(context, sharedComponents);
            downloadsMemoryCache = mDiskPersistance.readAll();
        } catch (final RuntimeException e) {
            throw new InitializationException(PlayerInitializationErrorCode.DOWNLOAD_PERSISTENCE_NOT_READABLE, "Unable to read downloads from persistence store", e);
        }
        
        final ProfiledLock.Key lockKey = mLock.lock("initialize");
        try {
            // Published under mLock so a reader holding the lock sees the fully read cache.
            mDownloadsMemoryCache = downloadsMemoryCache;
        } finally {
            mLock.unlock(lockKey);
        }

        mInitializationLatch.complete();
    }

    /**
     * Matches by equals through the lookup view. add and updateInternal call this while already
     * holding mLock, so the same thread takes the lock again.
     */
    public boolean contains(@Nonnull final PlaybackDownload userDownload) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(userDownload, "userDownload");
        
        final ProfiledLock.Key lockKey = mLock.lock("contains");
        try {
            return mDownloadsMemoryCache.getIfPresent(userDownload).isPresent();
        } finally {
            mLock.unlock(lockKey);
        }
        
    }
    
    @Nonnull
    public ImmutableSet<PlaybackDownload> getAllDownloads() {
        mInitializationLatch.checkInitialized();
        
        final ProfiledLock.Key lockKey = mLock.lock("getAllDownloads");
        try {
            // Later writes replace the cache's set rather than change it, so the returned set is a
            // snapshot.
            return mDownloadsMemoryCache.getAllDownloads();
        } finally {
            mLock.unlock(lockKey);
        }
    }
    
    public ImmutableSet<PlaybackDownload> getAllDownloads(@Nonnull final Predicate<PlaybackDownload> filter) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(filter, "filter");
        
        final TraceKey sectionTraceKey = Profiler.beginTrace(Profiler.TraceLevel.DEBUG, "%s:getAllDownloads:%s", getClass().getSimpleName(), filter.getClass().getSimpleName());
        try {
            // The predicate runs on the snapshot after mLock is released, never under the lock.
            return ImmutableSet.copyOf(Sets.filter(getAllDownloads(), filter));
        } finally {
            Profiler.endTrace(sectionTraceKey);
        }
    }
    
    @Nonnull
    public ImmutableSet<PlaybackDownload> getAllDownloads(@Nonnull final String titleId) {
        // titleId is not checked up front. A null is rejected by isAliasTitleIdentifier only when
        // a download exists, so with an empty cache this returns an empty set.
        mInitializationLatch.checkInitialized();
        
        final ProfiledLock.Key lockKey = mLock.lock("getAllDownloads:asin");
        try {
            final ImmutableSet.Builder<PlaybackDownload> downloads = ImmutableSet.builder();
            final ImmutableSet<PlaybackDownload> allDownloads = getAllDownloads();
            for (final PlaybackDownload download : allDownloads) {
                if (isAliasTitleIdentifier(titleId, download.getAsin())) {
                    downloads.add(download);
                }
            }
            return downloads.build();
        } finally {
            mLock.unlock(lockKey);
        }
    }
    
    /**
     * The default implementation requires identical title identifiers, but 
     * derived implementations can add additional conditions here for which 
     * title identifiers are considered equivalent.
     */
    public boolean isAliasTitleIdentifier(@Nonnull final String titleId1, @Nonnull final String titleId2) {
        Preconditions.checkNotNull(titleId1, "titleId1");
        Preconditions.checkNotNull(titleId2, "titleId2");
        return titleId1.equals(titleId2);
    }

    /**
     * The state is checked before locking. A non-QUEUEING or already present download throws
     * IllegalStateException. The memory cache changes at once; the future reports only the disk
     * write, which may fail after the record is already in memory.
     */
    public ListenableFuture<PlaybackDownload> add(@Nonnull final PlaybackDownload userDownload) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(userDownload, "download");
        
        // new records always start life in the QUEUEING state; records in
        // other states are rejected.
        final UserDownloadState state = userDownload.getState();
        Preconditions.checkState(ADD_ALLOWED_STATES.contains(state), "Cannot add a download record with state %s (%s)", state, userDownload);
        
        final ProfiledLock.Key lockKey = mLock.lock("add");
        try {
            Preconditions.checkState(!contains(userDownload),
                    "Cannot add an item that is already present in persistence: %s", userDownload);

            // Memory persistence is updated before disk, so there is not need to handle failures from disk persistence.
            mDownloadsMemoryCache.addAndResolve(userDownload);
            
            // Submitted under mLock so the disk insert is queued before any later update of the
            // same record.
            return mPersistanceExecutor.submit(new InsertDiskPersistence(userDownload));
        } finally {
            mLock.unlock(lockKey);
        }
    }

    /**
     * Calls to this method also cause an update to the memory persistence, so if the download is not expected to be in memory,{@link #add(PlaybackDownload)}
     * should be used instead.
     * 
     * @param updatedDownload
     *            New download to replace the equal download already in persistence
     * @return The updated download, or absent if its state does not allow an update.
     */
    public Optional<PlaybackDownload> update(@Nonnull final PlaybackDownload updatedDownload) {
        // A null old download means the key is unchanged and the download must already be present.
        return updateInternal(updatedDownload, null);
    }

    /**
     * This is the exact same as {@link #update(PlaybackDownload)} but properly
     * handles the case in which the download key has changed, replacing
     * {@code oldDownload} with {@code updatedDownload}.
     * 
     * @return The updated {@link PlaybackDownload}
     */
    public Optional<PlaybackDownload> updateWithDifferentDownloadKey(@Nonnull final PlaybackDownload updatedDownload, @Nonnull final PlaybackDownload oldDownload) {
        Preconditions.checkNotNull(updatedDownload, "download");
        Preconditions.checkNotNull(oldDownload, "oldDownload");
        
        return updateInternal(updatedDownload, oldDownload);
    }
    
    private Optional<PlaybackDownload> updateInternal(@Nonnull final PlaybackDownload updatedDownload, @Nullable final PlaybackDownload oldDownload) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(updatedDownload, "download");
        
        // if the user attempts to update a record that is meant to be deleted, 
        // then abort the operation.
        final UserDownloadState state = updatedDownload.getState();
        // Unlike add and remove, a refused state is logged and returns absent rather than
        // throwing.
        if (UPDATE_ALLOWED_STATES.contains(state)) {
            // ok
        } else {
            PlayerDLog.errorf("Cannot update a download record with state %s (%s)", state, updatedDownload);
            return Optional.absent();
        }
        
        final ProfiledLock.Key lockKey = mLock.lock("update");
        try {
            // Only the same-key path throws when the download is absent; in the different-key path
            // an absent old download is left to the memory cache.
            if (oldDownload == null) {
                // Memory persistence is updated before disk, so there is not need to handle 
                // failures from disk persistence.
                Preconditions.checkState(contains(updatedDownload),
                        "Cannot update an item that is not already in persistence: %s", updatedDownload);
                mDownloadsMemoryCache.update(updatedDownload);
            } else {
                // Replace the old download, which is saved under a different key
                // in the memory persistence
                mDownloadsMemoryCache.updateWithDifferentDownloadKey(updatedDownload, oldDownload);
            }
            
            // submit asynchronous write
            mPersistanceExecutor.submit(new UpdateDiskPersistence(updatedDownload));
        } finally {
            mLock.unlock(lockKey);
        }
        // Returns the argument once memory is updated. The disk write's future is dropped, so its
        // failure never reaches the caller.
        return Optional.of(updatedDownload);
    }

    /**
     * Updates the DRM record of all downloads which use the given drmAsset.
     */
    public void updateDrmRecord(@Nonnull final String drmAssetId, @Nonnull final DrmRecord newDrmRecord) {
        // Arguments are checked before initialization, so an empty id fails with
        // IllegalArgumentException even before initialize().
        Preconditions.checkArgument(!Strings.isNullOrEmpty(drmAssetId), "null or empty drmAsset id");
        Preconditions.checkNotNull(newDrmRecord, "newDrmRecord");
        mInitializationLatch.checkInitialized();
        
        final ProfiledLock.Key lockKey = mLock.lock("updateDrmRecord");
        try {
            final ImmutableSet.Builder<PlaybackDownload> downloadsPersisted = new ImmutableSet.Builder<PlaybackDownload>();
            // The snapshot is taken once; the updates below replace the cache's set, but this loop
            // keeps walking the snapshot.
            final ImmutableSet<PlaybackDownload> downloads = getAllDownloads();
            
            for (final PlaybackDownload download : downloads) {
                final Optional<String> downloadDrmAssetId = download.getDrmAssetId();
                // Downloads without a DRM asset id are never matched.
                final boolean isSelectedDrmAsset = downloadDrmAssetId.isPresent() && downloadDrmAssetId.get().equals(drmAssetId);
                
                if (isSelectedDrmAsset) {
                    final PlaybackDownload newDownload = updateCachedDownloadDrmRecordLocked(download, newDrmRecord);
                    downloadsPersisted.add(newDownload);
                }
            }
            
            final ImmutableSet<PlaybackDownload> updated = downloadsPersisted.build();
            // No disk task is queued when no download uses the asset.
            if (!updated.isEmpty()) {
                // All matches go to disk in one call, and the future is dropped.
                mPersistanceExecutor.submit(new UpdateDrmRecordRunnable(ImmutableSet.copyOf(updated), drmAssetId, newDrmRecord));
            }
        } finally {
            mLock.unlock(lockKey);
        }
    }
    
    // Must be called while holding mLock
    private PlaybackDownload updateCachedDownloadDrmRecordLocked(@Nonnull final PlaybackDownload initialDownload, @Nonnull final DrmRecord newDrmRecord) {
        PlayerDLog.devf("DWNLD_SDK Updating DRM record for download %s from %s to %s", initialDownload, initialDownload.getDrmRecord().orNull(), newDrmRecord);
        final PlaybackDownload download = PlaybackDownload.newBuilder(initialDownload).setDrmRecord(Optional.of(newDrmRecord)).build();
        // The rebuilt download must still equal the cached one, since update finds the entry to
        // replace by equals.
        mDownloadsMemoryCache.update(download);
        return download; 
    }

    public ListenableFuture<PlaybackDownload> remove(final PlaybackDownload userDownload) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(userDownload, "download");
        
        // any record we want to delete must first have it's state marked as
        // DELETED
        
        final UserDownloadState state = userDownload.getState();
        // Thrown before locking; a download not yet marked DELETED is refused.
        Preconditions.checkState(REMOVE_ALLOWED_STATES.contains(state), "Cannot remove a download record with state %s (%s)", state, userDownload);
        
        final ProfiledLock.Key lockKey = mLock.lock("remove");
        try {
            // Our local cache is managed and updated before disk persistence; so there is no need to handle disk failures.
            Preconditions.checkState(mDownloadsMemoryCache.getIfPresent(userDownload).isPresent(),
                    "Cannot remove an item that is not already in persistence: %s", userDownload);
            // The memory entry is removed before the disk delete is queued; the returned future
            // reports only the disk delete.
            mDownloadsMemoryCache.remove(userDownload);
            // Forward delete to disk subsystem...
            return mPersistanceExecutor.submit(new DeleteDiskPersistence(userDownload));
        } finally {
            mLock.unlock(lockKey);
        }
    }
    
    // {{{ persistence writing tasks
    
    
    private final class InsertDiskPersistence implements Callable<PlaybackDownload>
    {
        private final PlaybackDownload mDownload;

        InsertDiskPersistence(@Nonnull final PlaybackDownload download) {
            // add has already required QUEUEING, so this check holds for every task it creates. It
            // runs on the caller's thread under mLock, after the memory update.
            mDownload = Preconditions.checkNotNull(download, "download");
            
            // for new download records, they would always start in
            // QUEUEING state
            Preconditions.checkState(download.getState() == UserDownloadState.QUEUEING, "Records for new content may not be written from the %s state (%s)",
                    download.getState(), download);
        }

        @Override
        public PlaybackDownload call()
                throws Exception {
            mDiskPersistance.upsert(mDownload);
            return mDownload;
        }
    }
    
    private final class UpdateDiskPersistence implements Callable<PlaybackDownload>
    {
        private final PlaybackDownload mDownload;
        
        UpdateDiskPersistence(@Nonnull final PlaybackDownload download) {
            mDownload = download;
            
            // updateInternal lets through only UPDATE_ALLOWED_STATES, which excludes both states
            // checked here.
            Preconditions.checkState(mDownload.getState() != UserDownloadState.DELETED,
                    "Records for deleted content should never be written to disk persistence (%s)", mDownload);
            Preconditions.checkState(mDownload.getState() != UserDownloadState.QUEUEING,
                    "Records for new records must be added before an update can be applied (%s)", mDownload);
        }

        @Override
        public PlaybackDownload call()
                throws Exception {
            mDiskPersistance.upsert(mDownload);
            return mDownload;
        }
    }

    private final class UpdateDrmRecordRunnable implements Runnable
    {
        private final ImmutableSet<PlaybackDownload> mDownloads;
        private final String mDrmAssetId;
        private final DrmRecord mDrmRecord;

        UpdateDrmRecordRunnable(@Nonnull final ImmutableSet<PlaybackDownload> download, @Nonnull final String drmAssetId, @Nonnull final DrmRecord newDrmRecord) {
            mDownloads = Preconditions.checkNotNull(download, "download");
            mDrmAssetId = Preconditions.checkNotNull(drmAssetId, "drmAssetId");
            mDrmRecord = Preconditions.checkNotNull(newDrmRecord, "drmRecord");
        }

        @Override
        public void run() {
            mDiskPersistance.updateDrmRecord(mDownloads, mDrmAssetId, mDrmRecord);
        }
    }
    
    private final class DeleteDiskPersistence implements Callable<PlaybackDownload>
    {
        private final PlaybackDownload mUserDownload;

        DeleteDiskPersistence(@Nonnull final PlaybackDownload download) {
            // No state check here; remove has already required DELETED.
            mUserDownload = download;
        }

        @Override
        public PlaybackDownload call()
                throws Exception {
            mDiskPersistance.delete(mUserDownload);
            return mUserDownload;
        }
    }
    
    // }}} end persistence writing tasks
}
