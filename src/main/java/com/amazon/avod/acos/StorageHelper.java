package com.amazon.avod.acos;

import android.content.Context;
import android.os.StatFs;

import com.amazon.avod.acos.internal.GenericPlatformStorage;
import com.amazon.avod.acos.internal.PlatformStorage;
import com.amazon.avod.acos.internal.StructStatProxy;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.fileio.ExternalStorageStatusChangeListenerV2;
import com.amazon.avod.fileio.ExternalStorageStatusChangeReceiver;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.threading.ScheduledExecutorBuilder;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is the entry class for all Acos-related storage needs. This class does not perform any
 * heavy-lifting minus what may be needed for discovering External Storage, so it is Ok to initialize
 * this in the critical path.
 * This class deletes shared storage directories by moving them into a trash bin and deleting them
 * on a background thread, using an executor with core threads expiry.
 */
public class StorageHelper {

    /**
     * The same trash-bin directory name is used under each storage root.
     */
    private static final String DELETE_DIR_NAME = "delete";
    private static final int MAX_TRIES_TO_GET_EXTERNAL_STORAGE = 10;
    /**
     * This is the delay between discovery retries. With MAX_TRIES it bounds discovery to about 10
     * seconds.
     */
    private static final long EXTERNAL_STORAGE_RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(1);
    private static final MinervaEventData EVENT_DATA =
            new MinervaEventData(MinervaEventData.MetricGroup.STRUCTSTAT,
                    MinervaEventData.MetricSchema.STRUCTSTAT_SIMPLE_METRIC);

    /** Singleton holder. */
    private static class Holder {
        /**
         * The field is volatile so that an instance swapped in by resetInstance or setInstance is
         * seen by other threads.
         */
        private static volatile StorageHelper sInstance = new StorageHelper();
    }

    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    private final InitializationLatch mExternalStorageInitializationLatch = new InitializationLatch(
            "StorageHelper:ExternalStorage");

    @Nullable
    private SecondaryStorageUtils mSecondaryStorageUtils;
    @Nullable
    private PlatformStorage mPlatformStorage;
    @Nullable
    private ExecutorService mClearTrashBinExecutor;
    @Nullable
    private ScheduledExecutorService mDiscoverExternalStorageExecutor;
    @Nullable
    private ExternalStorageStatusChangeReceiver mExternalStorageStatusChangeReceiver;
    private boolean mIsSDCardSlotPresent;
    @Nullable
    private ExternalStoragePaths mExternalStoragePaths;
    // Guards calls to ExternalStoragePaths object and Optional<DiscoverSdCardStatusTask>
    private final Object mExternalStorageStateLock = new Object();
    // Store listeners V2
    private final CopyOnWriteArraySet<ExternalStorageStatusChangeListenerV2> mListenersV2 =
            new CopyOnWriteArraySet<ExternalStorageStatusChangeListenerV2>();
    /** The {@link DiscoverSdCardStatusTask} being executed, or Optional.absent(). */
    private Optional<DiscoverSdCardStatusTask> mDiscoverSdCardStatusTask = Optional.absent();

    /**
     * This receives system storage events and keeps the cached paths and the pending discovery
     * task consistent with them.
     */
    private class ExternalStorageListenerV2 implements ExternalStorageStatusChangeListenerV2 {

        @Override
        public void onExternalStorageMounted() {
            DiscoverSdCardStatusTask discoverSdCardStatusTask;
            synchronized (mExternalStorageStateLock) {
                // Cancel the current execution if we already have one.
                if (mDiscoverSdCardStatusTask.isPresent()) {
                    mDiscoverSdCardStatusTask.get().cancel();
                }
                // A mount starts a retrying task from try 0. Its paths may take time to appear,
                // and it keeps trying until they are all present or the limit is reached.
                discoverSdCardStatusTask = new DiscoverSdCardStatusTask(0);
                mDiscoverSdCardStatusTask = Optional.of(discoverSdCardStatusTask);
            }
            // The task is submitted outside the lock. Its run method takes the same lock itself.
            mDiscoverExternalStorageExecutor.execute(discoverSdCardStatusTask);
        }

        @Override
        public void onExternalStorageUnmounted() {
            // The state is marked unavailable before listeners are told, so a listener that calls
            // the getters already sees absent paths.
            onStorageUnavailable();

            // Unmount and eject are forwarded directly, whether or not a slot is present. Mount is
            // not forwarded here; listeners hear of it only through notifySdCardStatusV2 once
            // discovery settles.
            for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                listener.onExternalStorageUnmounted();
            }
        }

        @Override
        public void onExternalStorageMediaEject() {
            onStorageUnavailable();

            for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                listener.onExternalStorageMediaEject();
            }
        }

        /**
         * Marks the external storage as unavailable and cancels the {@code DiscoverSdCardStatusTask}
         * if present.
         */
        public void onStorageUnavailable() {
            synchronized (mExternalStorageStateLock) {
                // Block external storage access
                mExternalStoragePaths.updateStateToUnavailable();
                if (mDiscoverSdCardStatusTask.isPresent()) {
                    mDiscoverSdCardStatusTask.get().cancel();
                    mDiscoverSdCardStatusTask = Optional.absent();
                }
            }
        }

    }

    /**
     * @return The singleton instance of this class.
     */
    public static StorageHelper getInstance() {
        return Holder.sInstance;
    }

    /**
     * Resets the singleton instance to a new instance of StorageHelper.
     */
    public static void resetInstance() {
        Holder.sInstance = new StorageHelper();
    }

    /**
     * Sets the singleton instance.
     *
     * @param storageHelper The object to use as the instance.
     *
     * @throws NullPointerException if storageHelper is null.
     */
    public static void setInstance(@Nonnull final StorageHelper storageHelper) {
        Preconditions.checkNotNull(storageHelper, "storageHelper");
        Holder.sInstance = storageHelper;
    }

    /**
     * Initializes this object.
     *
     * @param context is used to get the internal or external storage location.
     * @param secondaryStorageUtils A platform specific helper class for interacting with
     *        shared storage APIs.
     * @param shouldForceSdCardFailure When enabled, makes an attempt to disable Writing to SD-CARD.
     */
    public void initialize(@Nonnull final Context context,
                           @Nonnull final SecondaryStorageUtils secondaryStorageUtils,
                           final boolean shouldForceSdCardFailure) {
        Preconditions.checkNotNull(context, "context");
        mSecondaryStorageUtils = Preconditions.checkNotNull(
                secondaryStorageUtils,
                "secondaryStorageUtils");

        // The latch is started before disableMediaScanning, which checks only that initialization
        // has started.
        mInitializationLatch.start(20, TimeUnit.SECONDS);

        mPlatformStorage = GenericPlatformStorage.createPlatformStorage(context);

        disableMediaScanning(mPlatformStorage.getGeneralFileRootDir());

        if (mPlatformStorage.isExternalStorageEmulated()) {
            disableMediaScanning(mPlatformStorage.getEmulatedFileRootDir());
        }

        final DiscoverSdCardStatusTask discoverSdCardStatusTask;
        synchronized (mExternalStorageStateLock) {
            mIsSDCardSlotPresent = mSecondaryStorageUtils.isSDCardSlotPresent();
            mExternalStoragePaths = new ExternalStoragePaths(shouldForceSdCardFailure);
            // With no slot, the state starts as UNAVAILABLE. Discovery still runs and can later
            // set mIsSDCardSlotPresent to true if it finds any path.
            if (!mIsSDCardSlotPresent) {
                mExternalStoragePaths.updateStateToUnavailable();
            }
            DLog.logf("StorageHelper: An SD card slot has %s",
                mIsSDCardSlotPresent ? "been detected" : "not been detected yet");
            // This uses the non-retrying constructor, so an all-absent first result ends
            // discovery. See the exit rules in run.
            discoverSdCardStatusTask = new DiscoverSdCardStatusTask();
        }

        mExternalStorageStatusChangeReceiver = new ExternalStorageStatusChangeReceiver();
        mExternalStorageStatusChangeReceiver.register(context);

        // A single thread runs discovery tasks one at a time and also runs the 1 s delayed
        // retries.
        mDiscoverExternalStorageExecutor = ScheduledExecutorBuilder.newBuilderFor(this, "DiscoverExternalStorage")
            .withFixedThreadPoolSize(1).withProfilerTraceLevel(Profiler.TraceLevel.INFO).build();

        // A single thread deletes trash-bin folders in submission order. Core thread expiry lets
        // it stop while idle.
        mClearTrashBinExecutor = ExecutorBuilder.newBuilderFor(this, "clearTrashBin")
            .withFixedThreadPoolSize(1)
            .withProfilerTraceLevel(Profiler.TraceLevel.INFO)
            .allowCoreThreadExpiry()
            .build();

        // Initialization is completed before clearTrashBin, which requires an initialized latch
        // and reads mPlatformStorage.
        mInitializationLatch.complete();

        // This queues deletion of anything left in the internal trash bin by earlier moves whose
        // background delete did not finish.
        clearTrashBin(new File(getInternalRootDir(), DELETE_DIR_NAME));

        synchronized (mExternalStorageStateLock) {
            // The discovery task is published only here, at the end. initializeExternalStorage
            // runs whatever task is stored, so it schedules nothing until initialize has finished.
            mDiscoverSdCardStatusTask = Optional.of(discoverSdCardStatusTask);
        }
    }

    /**
     * Waits un-interruptedly for initialization to complete.
     */
    public void waitOnInitializationUninterruptibly() {
        mInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * Starts discovering external storage paths on a background executor.
     */
    public void initializeExternalStorage() {
        // The latch gets a 30 second limit, against 20 seconds for the main initialization.
        mExternalStorageInitializationLatch.start(30, TimeUnit.SECONDS);

        // Listen to external storage state changes.
        mExternalStorageStatusChangeReceiver.addExternalStorageStatusChangeListenerV2(
                new ExternalStorageListenerV2());

        // Discover external storage paths.
        final DiscoverSdCardStatusTask discoverSdCardStatusTask;
        synchronized (mExternalStorageStateLock) {
            discoverSdCardStatusTask = mDiscoverSdCardStatusTask.orNull();
        }
        if (null != discoverSdCardStatusTask) {
            mDiscoverExternalStorageExecutor.execute(discoverSdCardStatusTask);
        }

        // The latch completes once discovery has been queued, not when it finishes.
        mExternalStorageInitializationLatch.complete();
    }

    /**
     * Waits un-interruptedly for external storage initialization to complete.
     */
    public void waitOnExternalStorageInitializationUninterruptibly() {
        mExternalStorageInitializationLatch.waitOnInitializationUninterruptibly();
    }

    /**
     * This method can be used to disable Android Media scanning. NOMEDIA_FILE
     * is created in the provided directory and all sub-directories will be skipped.
     *
     * @param mediaDir The directory to disable Media scanning.
     */
    public void disableMediaScanning(@Nullable File mediaDir) {
        // This checks started rather than initialized because initialize calls it before
        // completing the latch.
        mInitializationLatch.checkStarted();

        if (mediaDir == null) {
            return;
        }

        final File onMediaFile = new File(mediaDir, NOMEDIA_FILE);
        if (!onMediaFile.exists()) {
            try {
                // False means the file appeared after the exists check or could not be created.
                // Both cases are logged as a failure.
                if (!onMediaFile.createNewFile()) {
                    DLog.warnf("StorageHelper: Could not disable media scanner for: %s",
                            DLog.maskString(mediaDir.getAbsolutePath()));
                    return;
                }
            } catch (final IOException e) {
                DLog.warnf("StorageHelper: Could not disable media scanner for: %s (%s)",
                            DLog.maskString(mediaDir.getAbsolutePath()), e.getMessage());
                return;
            }
            DLog.logf("StorageHelper: Disabled media scanner for: %s",
                    DLog.maskString(mediaDir.getAbsolutePath()));
        } else {
            DLog.devf("StorageHelper: Media scanner was already disabled for: %s",
                    DLog.maskString(mediaDir.getAbsolutePath()));
        }
    }

    /**
     * This method is a convenience to get File directory where the app can store general files.
     *
     * @return File path of the directory. Can't be null.
     */
    public File getGeneralFileDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getGeneralFileDir();
    }

    /**
     * Gets a place where the app files can be shared with other apps.
     *
     * @return File path of the directory. Can't be null.
     */
    public File getGlobalSharedDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getGlobalFileDir();
    }

    /**
     * This method's pre-condition is that it should be called during Application start.
     * This is particularly useful for those APIs that store file-based locks.
     *
     * @param runnable is the runnable to run if we had cleared data on app startup.
     */
    public void runIfClearedDataOnAppStartup(@Nonnull final Runnable runnable) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(runnable, "runnable");
        mPlatformStorage.runIfClearedDataOnAppStartup(runnable);
    }

    /**
     * Gets the internal download directory.
     *
     * @return the internal download directory.
     */
    @Nonnull
    public File getInternalDownloadDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getInternalDownloadDir();
    }

    /**
     * Provides the download directory on the emulated, external storage.
     *
     * @return can be null.
     */
    public File getEmulatedDownloadDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getEmulatedDownloadDir();
    }

    /**
     * Gets the internal download directory for playback.
     *
     * @return the internal download directory for playback.
     */
    @Nonnull
    public File getInternalPlaybackDownloadDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getInternalPlaybackDownloadDir();
    }

    /**
     * Provides the download directory for playback on the emulated, external storage.
     *
     * @return can be null.
     */
    public File getEmulatedPlaybackDownloadDir() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.getEmulatedPlaybackDownloadDir();
    }

    /**
     * @return true if external storage is emulated. False otherwise.
     */
    public boolean isExternalStorageEmulated() {
        mInitializationLatch.checkInitialized();
        return mPlatformStorage.isExternalStorageEmulated();
    }

    /**
     * Gets the external download directory for the calling app.
     *
     * @return {@link Optional} where the optional value is the storage path for external downloads,
     * or {@link Optional#absent()} if the storage path for external downloads could not be determined.
     */
    @Nonnull
    public Optional<File> getExternalDownloadDir() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mExternalStoragePaths.getExternalStorageDownloadPath();
        }
    }

    /**
     * Gets the external download directory for playback for the calling app.
     *
     * @return {@link Optional} where the optional value is the storage path for external playback downloads,
     * or {@link Optional#absent()} if that path could not be determined.
     */
    @Nonnull
    public Optional<File> getExternalPlaybackDownloadDir() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mExternalStoragePaths.getExternalStoragePlaybackDownloadPath();
        }
    }

    /**
     * Gets SD card path, if it is available. This will return {@link Optional#absent()} if no SDCard is
     * found or if External Storage has not yet been discovered, or if the SDCard is read-only.
     *
     * @return {@link Optional} where the optional value is the external storage path that is
     * both available and writable, or {@link Optional#absent()} if no external storage path could be
     * determined or if the storage is read-only.
     */
    @Nonnull
    public Optional<File> getExternalStoragePathIfWritable() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mExternalStoragePaths.getExternalStoragePathIfWritable();
        }
    }

    /**
     * Gets SD card path, if it is available.
     *
     * @return {@link Optional} where the optional value is the external storage path,
     * or {@link Optional#absent()} if no external storage path could be determined.
     */
    @Nonnull
    public Optional<File> getExternalStoragePath() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mExternalStoragePaths.getExternalStoragePath();
        }
    }

    /**
     * Returns true if an SD card slot is present. Note that this does not guarantee
     * an SD card is currently physically inserted.
     */
    public boolean isSDCardSlotPresent() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mIsSDCardSlotPresent;
        }
    }

    /**
     * Returns true if the state of the external storage is known.
     *
     * @return true if the state of the external storage is known.
     */
    public boolean isExternalStorageStateKnown() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            return mExternalStoragePaths.getState() != ExternalStoragePaths.ExternalStorageState.UNKNOWN;
        }
    }

    /**
     * Returns true only if the external storage state is still unknown and an
     * SD card discovery task is pending.
     *
     * @return true if we're currently discovering SD card status.
     */
    public boolean isDiscoveringSdCardStatus() {
        mInitializationLatch.checkInitialized();
        synchronized (mExternalStorageStateLock) {
            // The lock is reentrant, so the nested call to isExternalStorageStateKnown takes it
            // again without blocking.
            return !isExternalStorageStateKnown() && mDiscoverSdCardStatusTask.isPresent();
        }
    }

    /**
     * Deletes files in bulk. These files will be deleted asynchronously and no guarantee is provided
     * about the post state of these files.
     * NOTE: This method ignores any file given which isn't in the identified areas.
     *
     * @param filesToDelete Files to delete. Should be always be non-null.
     *
     * @return A map of a given file to the slightly massaged result of deleting it.
     */
    public ImmutableMap<File, FileDeletionResult> deleteSharedStorageFilesAsync(@Nonnull final ImmutableSet<File> filesToDelete) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(filesToDelete, "filesToDelete");
        if (filesToDelete.isEmpty()) {
            return ImmutableMap.of();
        }

        final ImmutableMap.Builder<File, FileDeletionResult> filesToDeleteResultBuilder = ImmutableMap.builder();
        final ImmutableSet.Builder<File> filesToDeleteImmutableSetBuilder = ImmutableSet.builder();

        for (final File fileToDelete : filesToDelete) {
            final Optional<StorageLocation> fileLocationOpt = inferStorageLocationForFile(fileToDelete);
            if (!fileLocationOpt.isPresent()) {
                filesToDeleteResultBuilder.put(fileToDelete, FileDeletionResult.FAILURE_LOCATION_NOT_PRESENT);
                continue;
            }

            final Optional<File> trashBinDir;
            if (fileLocationOpt.get() == StorageLocation.INTERNAL_STORAGE) {
                trashBinDir = Optional.of(getInternalRootDir());
            } else if (fileLocationOpt.get() == StorageLocation.SD_CARD) {
                trashBinDir = getExternalStoragePathIfWritable();
            } else if (fileLocationOpt.get() == StorageLocation.EMULATED_STORAGE) {
                trashBinDir = Optional.of(getEmulatedRootDir());
            } else {
                // Should never happen, provide default handling.
                filesToDeleteResultBuilder.put(fileToDelete, FileDeletionResult.FAILURE_UNRECOGNIZED_LOCATION);
                Preconditions2.failWeakly("Unrecognized storage location : %s", fileLocationOpt);
                continue;
            }

            if (!trashBinDir.isPresent()) {
                filesToDeleteResultBuilder.put(fileToDelete, FileDeletionResult.FAILURE_STORAGE_ROOT_NOT_PRESENT);
                DLog.warnf("StorageHelper: Storage root doesn't exist. skipping %s", DLog.maskString(fileToDelete.getAbsolutePath()));
                continue;
            }

            // The move is a rename, which works only within one filesystem. That is why the trash
            // bin is placed under the root of the storage the file was found on.
            final Optional<File> movedFile = moveDirectoryToTrashBin(trashBinDir.get(), fileToDelete);
            // A file that is in a known location but cannot be moved, or no longer exists, gets no
            // entry in the returned map.
            if (movedFile.isPresent()) {
                filesToDeleteImmutableSetBuilder.add(movedFile.get());
                filesToDeleteResultBuilder.put(fileToDelete, FileDeletionResult.SUCCESS);
            }
        }

        // We do not wait for the deletion here. The trash bin executor deletes the moved folders
        // on a background thread.
        mClearTrashBinExecutor.execute(new DeleteTask(filesToDeleteImmutableSetBuilder.build()));
        return filesToDeleteResultBuilder.build();
    }

    /**
     * @param file the file whose location we'll check.
     * @return StorageLocation of the specified file or
     *         {@link Optional#absent()} if it can't be found on either locations.
     */
    public Optional<StorageLocation> inferStorageLocationForFile(final File file) {
        final Optional<Long> fileDeviceIdOpt = getDeviceIdForFile(file);
        if (!fileDeviceIdOpt.isPresent()) {
            DLog.errorf("StorageHelper: %s failed accessing device id for file",
                    DLog.maskString(file.getAbsolutePath()));
        }

        final File emulatedRootDir = getEmulatedRootDir();
        // Emulated storage is matched by path prefix and is checked before any device-id
        // comparison, so a match here wins over the internal and SD card checks.
        if (isExternalStorageEmulated() && file.getAbsolutePath().startsWith(emulatedRootDir.getAbsolutePath())) {
            DLog.logf("StorageHelper: file %s on %s", DLog.maskString(file.getAbsolutePath()), StorageLocation.EMULATED_STORAGE);
            return Optional.of(StorageLocation.EMULATED_STORAGE);
        }

        final Optional<Long> internalStorageRootDeviceId = getDeviceIdForFile(getInternalRootDir());
        // An absent device id counts as 0. If the file's stat fails and the internal root's stat
        // also fails or returns 0, then 0 equals 0 and the file is reported as INTERNAL_STORAGE.
        // The counters below record those two cases.
        if (fileDeviceIdOpt.or(0L).equals(internalStorageRootDeviceId.or(0L))) {
            if (!internalStorageRootDeviceId.isPresent()) {
                Profiler.incrementCounter("StructStat-AbsentForInternalDir", EVENT_DATA);
            } else if (internalStorageRootDeviceId.get() == 0) {
                Profiler.incrementCounter("StructStat-ZeroForInternalDir", EVENT_DATA);
            }

            DLog.logf("StorageHelper: file %s on %s", DLog.maskString(file.getAbsolutePath()), StorageLocation.INTERNAL_STORAGE);
            return Optional.of(StorageLocation.INTERNAL_STORAGE);
        }

        final Optional<File> externalStoragePathIfWritable;
        synchronized (mExternalStorageStateLock) {
            externalStoragePathIfWritable = mExternalStoragePaths.getExternalStoragePathIfWritable();
        }
        // The SD card can only be matched while a writable SD path is known. Otherwise every file
        // not already matched is reported absent.
        if (!externalStoragePathIfWritable.isPresent()) {
            return Optional.absent();
        }

        final Optional<Long> externalStorageRootDeviceId = getDeviceIdForFile(externalStoragePathIfWritable.get());
        if (fileDeviceIdOpt.or(0L).equals(externalStorageRootDeviceId.or(0L))) {
            DLog.logf("StorageHelper: file %s on %s", DLog.maskString(file.getAbsolutePath()), StorageLocation.SD_CARD);
            return Optional.of(StorageLocation.SD_CARD);
        }

        DLog.errorf("StorageHelper: %s doesn't exist on internal or external storage", DLog.maskString(file.getAbsolutePath()));
        return Optional.absent();
    }

    /**
     * Gets device ID for a given file, through Struct stat. If it can't be found, the returned object
     * will be {@link Optional#absent()}.
     *
     * @param file to get the device ID for.
     * @return the device ID for this file.
     */
    public static Optional<Long> getDeviceIdForFile(final File file) {
        // A null file or a failed stat both give absent, never an exception.
        if (file == null) {
            return Optional.absent();
        }

        // st_dev identifies the filesystem holding the path. Files on the same device share it,
        // which is what inferStorageLocationForFile compares.
        final StructStatProxy.StructStat structStat = StructStatProxy.getStructStat(file.getAbsolutePath());
        if (structStat == null)  {
            return Optional.absent();
        }
        return Optional.of(structStat.st_dev);
    }

    /**
     * This is not a blocking call. The trash bin executor is used to
     * asynchronously delete files.
     *
     * @param trashBin Trash bin path for deletion.
     */
    private void clearTrashBin(@Nonnull final File trashBin) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(trashBin, "trashBin");

        final File[] folderList = trashBin.listFiles();
        // A missing trash bin makes listFiles return null. Both null and empty mean there is
        // nothing to queue.
        if (folderList == null || folderList.length == 0) {
            return;
        }

        // Each top-level entry of the trash bin becomes one folder for DeleteTask.
        mClearTrashBinExecutor.execute(new DeleteTask(ImmutableSet.copyOf(folderList)));
    }

    /**
     * @return File path of the directory where the app can store general files.
     */
    private File getInternalRootDir() {
        return mPlatformStorage.getGeneralFileDir();
    }

    private File getEmulatedRootDir() {
        return mPlatformStorage.getEmulatedFileDir();
    }

    /**
     * Moves a directory to a temporary directory.
     *
     * @param packageSharedFileDir Storage root in which the trash bin is located.
     * @param sourceFolder folder that needs to be deleted.
     */
    private Optional<File> moveDirectoryToTrashBin(@Nonnull final File packageSharedFileDir,
                                                   @Nonnull final File sourceFolder) {
        Preconditions.checkNotNull(packageSharedFileDir, "packageSharedFileDir");
        Preconditions.checkNotNull(sourceFolder, "sourceFolder");

        if (!sourceFolder.exists()) {
            DLog.warnf("StorageHelper: Skipping file %s because it doesn't exist.", sourceFolder);
            return Optional.absent();
        }

        final File trashBinDir = new File(packageSharedFileDir, DELETE_DIR_NAME);

        // Make the directory name unique within the delete folder
        final String targetFilename = sourceFolder.getName() + "-" + UUID.randomUUID().toString();
        final File targetFolder = new File(trashBinDir, targetFilename);

        // The target directory itself is created, not only its parent. The rename then moves the
        // source onto that path.
        if (!targetFolder.exists()) {
            if (!targetFolder.mkdirs()) {
                DLog.errorf("StorageHelper: Could not create temporary directory for deletion: %s",
                        DLog.maskString(targetFolder.getAbsolutePath()));
                return Optional.absent();
            }
        }

        if (sourceFolder.renameTo(targetFolder)) {
            DLog.logf("StorageHelper: Moved %s directory to trash bin (%s)",
                    DLog.maskString(sourceFolder.getAbsolutePath()), DLog.maskString(targetFolder.getAbsolutePath()));
            return Optional.of(targetFolder);
        } else {
            DLog.errorf("StorageHelper: Could not move %s directory to trash bin (%s)",
                    DLog.maskString(sourceFolder.getAbsolutePath()), DLog.maskString(targetFolder.getAbsolutePath()));
            return Optional.absent();
        }
    }

    /**
     * Get the total storage size in bytes.
     *
     * @param path path of the folder for which the amount of storage has to be computed
     * @return total size in bytes
     */
    public long getTotalStorageSizeInBytes(@Nonnull final File path) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(path, "file");
        final String pathString = path.getAbsolutePath();
        final long availableInBytes;

        try {
            final StatFs stat = new StatFs(pathString);
            // StatFs#getBlockCount and StatFs#getBlockSize both throw IllegalArgumentException when a
            // storage medium is removed or unmounted, and the StatFs object cannot be accessed.
            final long availableBlocks = stat.getBlockCount();
            final int blockSize = stat.getBlockSize();
            // availableBlocks is a long, so the product is computed in long. For example,
            // 1,000,000 blocks × 4096 bytes = 4,096,000,000, which would overflow an int.
            availableInBytes = availableBlocks * blockSize;
        } catch (IllegalArgumentException ex) {
            DLog.warnf("StorageHelper: Someone has removed/unmounted the storage medium: %s", DLog.maskString(path.getAbsolutePath()));
            // Removed or unmounted media report 0 bytes instead of throwing.
            return 0;
        }

        return availableInBytes;
    }

    /**
     * Get the available storage size in bytes.
     *
     * @param path path of the folder for which the amount of storage has to be computed
     * @return available size in bytes
     */
    public long getAvailableStorageInBytes(@Nonnull final File path) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(path, "file");
        final String pathString = path.getAbsolutePath();
        final long availableInBytes;

        try {
            final StatFs stat = new StatFs(pathString);
            // StatFs#getAvailableBlocks and StatFs#getBlockSize both throw IllegalArgumentException when a
            // storage medium is removed or unmounted, and the StatFs object cannot be accessed. 
            final long availableBlocks = stat.getAvailableBlocks();
            final int blockSize = stat.getBlockSize();
            // The multiplication is done in long, as in getTotalStorageSizeInBytes. Unmounted
            // media give 0.
            availableInBytes = availableBlocks * blockSize;
        } catch (IllegalArgumentException ex) {
            DLog.warnf("StorageHelper: Someone has removed/unmounted the storage medium: %s", DLog.maskString(path.getAbsolutePath()));
            return 0;
        }

        return availableInBytes;
    }

    /**
     * Requests the given amount of storage in bytes from the OS. The intention is to avoid low-storage exceptions.
     *
     * @param amountOfBytes the size of the storage space you intend to use. A precondition of this method is that
     *                      amountOfBytes is non-negative.
     * @param location the storage location to request the space from.
     * @return true if the request was approved, false otherwise. A precondition of this method is that the
     *          StorageHelper#initialize call has already been made.
     */
    public boolean requestStorage(@Nonnegative final long amountOfBytes, @Nonnull final StorageLocation location) {
        mInitializationLatch.checkInitialized();
        Preconditions2.checkNonNegative(amountOfBytes, "Cannot request a negative amount of storage");
        Preconditions.checkNotNull(location, "location");
        return mPlatformStorage.requestStorage(amountOfBytes, location);
    }

    /**
     * Requests the given amount of storage in bytes from the OS. The intention is to avoid low-storage exceptions.
     *
     * @param amountOfBytes the size of the storage space you intend to use. A precondition of this method is that
     *                      amountOfBytes is non-negative.
     * @param filePath the file path to resolve the storage location from.
     * @return true if the request was approved, false otherwise. A precondition of this method is that the
     *          StorageHelper#initialize call has already been made.
     */
    public boolean requestStorage(@Nonnegative final long amountOfBytes, @Nonnull final File filePath) {
        mInitializationLatch.checkInitialized();
        Preconditions2.checkNonNegative(amountOfBytes, "Cannot request a negative amount of storage");
        Preconditions.checkNotNull(filePath, "location");

        final Optional<StorageLocation> location = inferStorageLocationForFile(filePath);
        // False is returned when the file's storage location cannot be inferred; the platform is
        // not asked.
        return location.isPresent() && mPlatformStorage.requestStorage(amountOfBytes, location.get());
    }

    /**
     * Attach external storage status change listener.
     *
     * @param listener listener.
     */
    public void addExternalStorageStatusChangeListenerV2(@Nonnull final ExternalStorageStatusChangeListenerV2 listener) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(listener, "listener");
        mListenersV2.add(listener);
    }

    /**
     * Detach external storage state change listener.
     *
     * @param listener listener.
     */
    public void removeExternalStorageStatusChangeListenerV2(@Nonnull final ExternalStorageStatusChangeListenerV2 listener) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(listener, "listener");
        mListenersV2.remove(listener);
    }

    /**
     * Marks the SD card as unavailable and notifies the listeners, unless SD card
     * status discovery is still in progress.
     */
    public void overrideUnknownStateToUnavailable() {
        // This acts whenever the state is known or no discovery is pending, so a known AVAILABLE
        // state is replaced too. While discovery is pending it does nothing.
        mInitializationLatch.checkInitialized();
        boolean shouldNotify = false;
        synchronized (mExternalStorageStateLock) {
            if (!isDiscoveringSdCardStatus()) {
                mExternalStoragePaths.updateStateToUnavailable();
                shouldNotify = true;
            }
        }
        if (shouldNotify) {
            notifySdCardStatusV2(ExternalStoragePaths.ExternalStorageState.UNAVAILABLE);
        }
    }

    /**
     * Notifies the attached external storage status change listeners of the given state,
     * if an SD card slot is present.
     *
     * @param externalStorageState external storage state.
     */
    private void notifySdCardStatusV2(@Nonnull final ExternalStoragePaths.ExternalStorageState externalStorageState) {
        Preconditions.checkNotNull(externalStorageState, "externalStorageState");
        // Nothing is sent when no slot is known. Only AVAILABLE and UNAVAILABLE produce callbacks.
        if (mIsSDCardSlotPresent) {
            if (externalStorageState == ExternalStoragePaths.ExternalStorageState.AVAILABLE) {
                for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                    listener.onExternalStorageMounted();
                }
            } else if (externalStorageState == ExternalStoragePaths.ExternalStorageState.UNAVAILABLE) {
                for (final ExternalStorageStatusChangeListenerV2 listener : mListenersV2) {
                    listener.onExternalStorageUnmounted();
                }
            }
        }
    }

    /**
     * Nested class to discover the status of SD Card.
     * If the paths are still neither all present nor all absent after multiple retries,
     * the task gives up and leaves the state unknown.
     */
    final class DiscoverSdCardStatusTask implements Runnable {

        private final boolean mShouldRetry;
        private final int mCurrentTry;
        private boolean mCancelled = false;

        /**
         * Default constructor.
         */
        public DiscoverSdCardStatusTask() {
            mShouldRetry = false;
            mCurrentTry = 0;
        }

        /**
         * Constructor for a retrying task at the given try.
         */
        public DiscoverSdCardStatusTask(final int currentTry) {
            mShouldRetry = true;
            mCurrentTry = currentTry;
        }

        /**
         * Marks this task as cancelled so that if it is pending or running,
         * it should do nothing.
         */
        public void cancel() {
            // Callers set this flag while holding mExternalStorageStateLock. run reads it only
            // under the same lock, which is what makes the write visible to the executor thread.
            mCancelled = true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Early bail out if we're no longer relevant.
            synchronized (mExternalStorageStateLock) {
                if (mCancelled) {
                    return;
                }
            }

            final Optional<File> externalStoragePath = mSecondaryStorageUtils.getExternalStoragePath();
            final Optional<File> externalStoragePathIfWritable = mSecondaryStorageUtils.getExternalStoragePathIfWritable();
            final Optional<File> externalStorageDownloadPath = mSecondaryStorageUtils.getExternalPathForUserDownload();
            final Optional<File> externalStoragePlaybackDownloadPath =
                    mSecondaryStorageUtils.getExternalPathForPlaybackDownload();

            final boolean areAllPathsPresent;
            final boolean areAllPathsAbsent;
            final ExternalStoragePaths.ExternalStorageState externalStorageState;
            // The cancel flag is checked again under the lock right before writing. A task
            // cancelled while it queried the paths must not overwrite state set by an unmount or
            // by a newer task.
            synchronized (mExternalStorageStateLock) {
                if (mCancelled) {
                    return;
                }
                mExternalStoragePaths.update(
                        externalStoragePath, externalStoragePathIfWritable,
                        externalStorageDownloadPath, externalStoragePlaybackDownloadPath);

                areAllPathsPresent = mExternalStoragePaths.areAllPathsPresent();
                areAllPathsAbsent = mExternalStoragePaths.areAllPathsAbsent();
            }

            // Media scanning is disabled outside the lock because it creates files.
            if (externalStoragePathIfWritable.isPresent()) {
                disableMediaScanning(externalStoragePathIfWritable.get());
            }

            if (externalStorageDownloadPath.isPresent()) {
                disableMediaScanning(externalStorageDownloadPath.get());
            }

            // Any present path marks a slot as present. onSDCardMounted is called on every such
            // run, including retries.
            if (!areAllPathsAbsent) {
                DLog.logf("StorageHelper: An SD card slot has been detected");

                synchronized (mExternalStorageStateLock) {
                    if (!mCancelled) {
                        mIsSDCardSlotPresent = true;
                    }
                }

                mSecondaryStorageUtils.onSDCardMounted();
            }

            if (mShouldRetry) {
                // Retrying tasks, made by a mount event or by an earlier retry, keep going until
                // every path is present or the try limit is reached; an all-absent result does not
                // stop them. With tries numbered 0 to 10 and a 1 s delay, that is at most 11 runs
                // over about 10 seconds.
                if (!(areAllPathsPresent || mCurrentTry >= MAX_TRIES_TO_GET_EXTERNAL_STORAGE)) {
                    scheduleNextRetry();
                    return;
                }
            } else {
                // The first task from initialize also stops when every path is absent, so a device
                // with no card finishes discovery in one run. Any retry it schedules is built with
                // the retrying constructor and loses that exit.
                if (!(areAllPathsAbsent || areAllPathsPresent || mCurrentTry >= MAX_TRIES_TO_GET_EXTERNAL_STORAGE)) {
                    scheduleNextRetry();
                    return;
                }
            }

            // Paths are still mixed after the last try, so the state stays UNKNOWN. The pending
            // task is cleared so that isDiscoveringSdCardStatus reports false and
            // overrideUnknownStateToUnavailable can act.
            if (!(areAllPathsAbsent || areAllPathsPresent)) {
                synchronized (mExternalStorageStateLock) {
                    if (!mCancelled)  {
                        // The task slot is cleared only when this task is not cancelled. A
                        // cancelled task's slot may already hold the newer task that replaced it.
                        mDiscoverSdCardStatusTask = Optional.absent();
                    }
                }
                DLog.warnf("StorageHelper: Could not determine the External Storage Status after multiple retries");
                return;
            }

            // The paths are either all present or all absent.
            synchronized (mExternalStorageStateLock) {
                if (mCancelled) {
                    return;
                }
            }

            synchronized (mExternalStorageStateLock) {
                externalStorageState = mExternalStoragePaths.getState();
                if (!mCancelled)  {
                    mDiscoverSdCardStatusTask = Optional.absent();
                }
            }
            // Listeners are called outside the lock, so they can call the synchronized getters
            // without blocking on this thread. An UNKNOWN state notifies nobody.
            notifySdCardStatusV2(externalStorageState);

            DLog.logf("StorageHelper: Updated SD card path: %s (%s)",
                    DLog.maskString(mExternalStoragePaths),
                    externalStoragePathIfWritable.isPresent() ? "Writable" : "Read-Only");

            // Once the SD card is writable, its own trash bin is cleared of leftover moved
            // folders.
            if (externalStoragePathIfWritable.isPresent()) {
                final File oldTrashBin = new File(externalStoragePathIfWritable.get(), DELETE_DIR_NAME);
                clearTrashBin(oldTrashBin);
            }
        }

        /**
         * Schedules the next retry of this {@code DiscoverSdCardStatusTask}.
         */
        private void scheduleNextRetry() {
            final DiscoverSdCardStatusTask nextTask;
            synchronized (mExternalStorageStateLock) {
                if (mCancelled) {
                    return;
                }

                // The next task gets try + 1 and is stored as the current task, so a later cancel
                // or unmount reaches it rather than this one.
                nextTask = new DiscoverSdCardStatusTask(mCurrentTry + 1);
                mDiscoverSdCardStatusTask = Optional.of(nextTask);
            }

            mDiscoverExternalStorageExecutor.schedule(nextTask, EXTERNAL_STORAGE_RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The reportable names are used as metric values.
     */
    public enum FileDeletionResult implements MetricParameter {
        SUCCESS("Success"),
        FAILURE_LOCATION_NOT_PRESENT("Failure:LocationNotPresent"),
        FAILURE_UNRECOGNIZED_LOCATION("Failure:UnrecognizedLocation"),
        FAILURE_STORAGE_ROOT_NOT_PRESENT("Failure:StorageRootNotPresent"),
        NOOP("NOOP"),
        MISSING_DOWNLOAD_UNEXPECTED("MissingDownloadUnexpected")
        ;

        private final String mReportableName;

        private FileDeletionResult(@Nonnull final String reportableName) {
            mReportableName = reportableName;
        }

        @Nonnull
        @Override
        public String toReportableString() {
            return mReportableName;
        }
    }

    /**
     * Deletes the given folders, one at a time.
     */
    private static class DeleteTask implements Runnable {

        private final ImmutableSet<File> mFoldersToDelete;

        public DeleteTask(@Nonnull final ImmutableSet<File> folders) {
            mFoldersToDelete = Preconditions.checkNotNull(folders);
        }

        @Override
        public void run() {
            for (final File folderToDelete : mFoldersToDelete) {
                // Entries may already be gone, for example if they were removed by an earlier run.
                // Those are skipped with a warning.
                if (!folderToDelete.exists()) {
                    DLog.warnf("StorageHelper: %s doesn't exist.", DLog.maskString(folderToDelete.getAbsolutePath()));
                    continue;
                }

                DLog.logf("StorageHelper: Deleting folder %s", DLog.maskString(folderToDelete));
                // Each folder is traced separately, named by its folder name.
                final TraceKey deleteTask = Profiler.beginTrace(Profiler.TraceLevel.INFO, "StorageHelper:Delete:%s", folderToDelete.getName());
                DiskUtils.deleteFile(folderToDelete);
                Profiler.endTrace(deleteTask);
            }
        }
    }

    /**
     * Holds the SD card paths together with the external storage state derived from them.
     */
    static class ExternalStoragePaths {
        private Optional<File> mExternalStoragePath;
        private Optional<File> mExternalStoragePathIfWritable;
        private Optional<File> mExternalStorageDownloadPath;
        private Optional<File> mExternalStoragePlaybackDownloadPath;
        private final boolean mIsForceSdCardFailureEnabled;
        private ExternalStorageState mExternalStorageState;

        ExternalStoragePaths(final boolean isForceSdCardFailureEnabled) {
            mIsForceSdCardFailureEnabled = isForceSdCardFailureEnabled;
            mExternalStorageState = ExternalStorageState.UNKNOWN;
            resetPaths();
        }

        private void resetPaths() {
            mExternalStoragePath = Optional.absent();
            mExternalStoragePathIfWritable = Optional.absent();
            mExternalStorageDownloadPath = Optional.absent();
            mExternalStoragePlaybackDownloadPath = Optional.absent();
        }

        void update(
                @Nonnull final Optional<File> externalStoragePath,
                @Nonnull final Optional<File> externalStoragePathIfWritable,
                @Nonnull final Optional<File> externalStorageDownloadPath,
                @Nonnull final Optional<File> externalStoragePlaybackDownloadPath) {

            mExternalStoragePath= Preconditions.checkNotNull(externalStoragePath, "externalStoragePath");
            mExternalStoragePathIfWritable = Preconditions.checkNotNull(externalStoragePathIfWritable,
                    "externalStoragePathIfWritable");
            mExternalStorageDownloadPath = Preconditions.checkNotNull(
                    externalStorageDownloadPath, "externalStorageDownloadPath");
            mExternalStoragePlaybackDownloadPath = Preconditions.checkNotNull(
                    externalStoragePlaybackDownloadPath, "externalStoragePlaybackDownloadPath");

            // With forced SD card failure, both checks return false, so every update leaves the
            // state UNKNOWN. Only updateStateToUnavailable can move it out of UNKNOWN.
            if (areAllPathsPresent()) {
                mExternalStorageState = ExternalStorageState.AVAILABLE;
            } else if (areAllPathsAbsent()) {
                mExternalStorageState = ExternalStorageState.UNAVAILABLE;
            } else {
                mExternalStorageState = ExternalStorageState.UNKNOWN;
            }
        }

        boolean areAllPathsPresent() {
            // External storage path that is available and writable.
            final boolean isExternalStoragePathIfWritablePresent = mExternalStoragePathIfWritable.isPresent();
            final boolean isExternalStoragePathPresent = mExternalStoragePath.isPresent();
            final boolean isExternalStorageDownloadPathPresent = mExternalStorageDownloadPath.isPresent();
            final boolean isExternalStoragePlaybackDownloadPathPresent = mExternalStoragePlaybackDownloadPath.isPresent();
            return (isExternalStoragePathIfWritablePresent
                    && isExternalStoragePathPresent
                    && isExternalStorageDownloadPathPresent
                    && isExternalStoragePlaybackDownloadPathPresent)
                    && !mIsForceSdCardFailureEnabled;
        }

        boolean areAllPathsAbsent() {
            // External storage not available or is not writable.
            final boolean isExternalStoragePathIfWritableAbsent = !mExternalStoragePathIfWritable.isPresent();
            final boolean isExternalStoragePathAbsent = !mExternalStoragePath.isPresent();
            final boolean isExternalStorageDownloadPathAbsent = !mExternalStorageDownloadPath.isPresent();
            final boolean isExternalStoragePlaybackDownloadPathAbsent = !mExternalStoragePlaybackDownloadPath.isPresent();

            return (isExternalStoragePathIfWritableAbsent
                    && isExternalStoragePathAbsent
                    && isExternalStorageDownloadPathAbsent
                    && isExternalStoragePlaybackDownloadPathAbsent)
                    && !mIsForceSdCardFailureEnabled;
        }

        /**
         * Resets all SD card paths to absent and updates SD card state to unavailable.
         */
        void updateStateToUnavailable() {
            resetPaths();
            // Paths are cleared together with the state, so getters return absent as soon as
            // storage is reported unavailable.
            mExternalStorageState = ExternalStorageState.UNAVAILABLE;
        }

        /**
         * @return state of {@code ExternalStoragePaths}.
         */
        @Nonnull
        ExternalStorageState getState() {
            return mExternalStorageState;
        }

        /**
         * @return path to external storage.
         * If present, the path to the external storage, otherwise {@link Optional#absent()}.
         */
        @Nonnull
        Optional<File> getExternalStoragePath() {
            return mExternalStoragePath;
        }

        /**
         * @return path to external writable storage.
         * If present, the path to the external writable storage, otherwise {@link Optional#absent()}.
         */
        @Nonnull
        Optional<File> getExternalStoragePathIfWritable() {
            return mExternalStoragePathIfWritable;
        }

        /**
         * @return path to external storage download path.
         * If present, the path to the external storage download path, otherwise {@link Optional#absent()}.
         */
        @Nonnull
        Optional<File> getExternalStorageDownloadPath() {
            return mExternalStorageDownloadPath;
        }

        /**
         * @return path to external storage playback download path.
         * If present, the path to the external storage playback download path, otherwise {@link Optional#absent()}.
         */
        @Nonnull
        Optional<File> getExternalStoragePlaybackDownloadPath() {
            return mExternalStoragePlaybackDownloadPath;
        }

        /**
         *  Enum defining the states in which the external storage can be.
         *  <ul>
         *      <li>UNKNOWN means we are unaware of the state of the external storage.</li>
         *      <li>UNAVAILABLE means that the external storage does not exist, is removable or is readonly.</li>
         *      <li>AVAILABLE means that the external storage exists and is available as a download path.</li>
         *  </ul>
         */
        public enum ExternalStorageState {
            UNKNOWN,
            UNAVAILABLE,
            AVAILABLE,
        }

    }

    /**
     * Enum to represent storage locations.
     */
    public enum StorageLocation {
        INTERNAL_STORAGE,
        SD_CARD,
        EMULATED_STORAGE
    }

    /** Name of the file created to disable media scanning for a given directory */
    public static final String NOMEDIA_FILE = ".nomedia";

    /**
     * This is a format string that takes one %s argument.
     */
    public static final String STREAMING_SUB_DIR = "streaming-plugins/%s";
}
