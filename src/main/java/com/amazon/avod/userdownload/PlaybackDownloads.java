package com.amazon.avod.userdownload;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.userdownload.internal.PlaybackDownloadManager;
import com.amazon.avod.userdownload.internal.PlaybackDownloadSharedComponents;
import com.amazon.avod.userdownload.internal.PlaybackDownloadsComponentFactory;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This is an opaque wrapper around all components of the Playback Downloads subsystem. It wraps all
 * the components constructed by {@link com.amazon.avod.userdownload.internal.PlaybackDownloadsComponentFactory},
 * with the {@link #getInstance()} / {@link #setInstance(PlaybackDownloads)} methods included to provide
 * an easy way to access a suitable instance of the class.
 */
public class PlaybackDownloads extends PVDownloadsPlayerShim {
    private final InitializationLatch mInitializationLatch;
    private PlaybackDownloadSharedComponents mSharedComponents;
    private PlaybackDownloadManager mPlaybackDownloadManager;

    /**
     * Nullary constructor intended only for factory method. A PlaybackDownloadsComponentFactory-
     * generated object <strong>must</strong> be passed via this class's initialize method before
     * the class is used. Care should be taken to synchronize between the time of creation and initialization.
     */
    PlaybackDownloads() {
        // This constructor does not start the latch. Components stay null until initialize() is
        // called.
        mInitializationLatch = new InitializationLatch(this);
    }

    /**
     * Constructs a new instance of this class with the provided shared components and download manager.
     *
     * @param sharedComponents The shared components constructed by the factory.
     * @param downloadManager The PlaybackDownloadManager constructed by the factory.
     */
    public PlaybackDownloads(
    @Nonnull final PlaybackDownloadSharedComponents sharedComponents,
    @Nonnull final PlaybackDownloadManager downloadManager) {

        // The fields are assigned between start and complete on the same latch that the getters
        // check. This constructor therefore yields an already-initialized instance.
        mInitializationLatch = new InitializationLatch(this);
        mInitializationLatch.start(15, TimeUnit.SECONDS);
        mSharedComponents = Preconditions.checkNotNull(sharedComponents, "sharedComponents");
        mPlaybackDownloadManager = Preconditions.checkNotNull(downloadManager, "playbackDownloadManager");
        mInitializationLatch.complete();
    }

    /**
     * Initializes the singleton instance of this class.
     */
    public static void initializeSingleton() {
        // The first access to Holder creates the uninitialized default instance. It is then
        // registered with the shim.
        TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, "Downloads:CreateSingleton");
        PVDownloadsPlayerShim.setInstance(Holder.sInstance);
        Profiler.endTrace(key);
    }

    /**
     * Blocks the current thread until this class's internal components have been fully initialized.
     * @throws InterruptedException if the current thread is interrupted while waiting for initialization to proceed.
     */
    public void waitOnInitialization() throws InterruptedException {
        // Waiting blocks, so calling this on the main thread is flagged.
        Preconditions2.checkNotMainThreadWeakly();
        mInitializationLatch.waitOnInitialization();
    }

    /**
     * @return A suitable singleton instance of this class. Do not cache this result, do not attempt
     * to compare results from this method for equality with other objects.
     */
    public static PlaybackDownloads getInstance() {
        // setInstance and resetInstance can replace this value at any time, which is why callers
        // should not cache it.
        return Holder.sInstance;
    }

    /**
     * Overrides the current singleton instance of this class with a newly created instance using the given parameters.
     *
     * @param sharedComponents The new client components to be assigned to the singleton instance
     * @param newPlaybackDownloadManager The new client download manager to be assigned to the singleton instance
     */
    public static void resetInstance(
    @Nonnull final PlaybackDownloadSharedComponents sharedComponents,
    @Nonnull final PlaybackDownloadManager newPlaybackDownloadManager) {

        // The new instance is complete on construction. The holder and the shim are both repointed
        // so that they agree.
        Holder.sInstance = new PlaybackDownloads(
                sharedComponents,
                newPlaybackDownloadManager
        );
        PVDownloadsPlayerShim.setInstance(Holder.sInstance);
    }

    /**
     * Overrides the current singleton instance of this class with the new instance provided.
     *
     * @param newDownloads The new downloads instance to be assigned to the singleton instance.
     */
    public static void setInstance(@Nonnull final PlaybackDownloads newDownloads) {
        Preconditions.checkNotNull(newDownloads, "instance");
        Holder.sInstance = newDownloads;
        PVDownloadsPlayerShim.setInstance(newDownloads);
    }

    /**
     * Initializes this class with the internal components provided by the downloadManagerFactory.
     * @param downloadManagerFactory The factory from which this class will pull its internal components from.
     */
    public void initialize(@Nonnull final PlaybackDownloadsComponentFactory downloadManagerFactory) {
        Preconditions.checkNotNull(downloadManagerFactory, "downloadManagerFactory");
        // Same 15-second latch window as the full constructor. Both components are fetched inside
        // it.
        mInitializationLatch.start(15, TimeUnit.SECONDS);
        mSharedComponents = downloadManagerFactory.getSharedComponents();
        mPlaybackDownloadManager = downloadManagerFactory.generateDownloadManager();
        mInitializationLatch.complete();
    }

    @Nonnull
    public PlaybackDownloadLocationConfig getLocationConfig() {
        mInitializationLatch.checkInitialized();
        return mSharedComponents.getLocationConfig();
    }

    @Nonnull
    public PlaybackDownloadQueueConfig getQueueConfig() {
        mInitializationLatch.checkInitialized();
        return mSharedComponents.getQueueConfig();
    }

    /**
     * @return The PlaybackDownloadManager managing this class's downloads activity.
     */
    @Override
    @Nonnull
    public PlaybackDownloadManager getDownloadManager() {
        mInitializationLatch.checkInitialized();
        return mPlaybackDownloadManager;
    }

    @Override
    @Nonnull
    public StorageHelper getStorageHelper() {
        mInitializationLatch.checkInitialized();
        return mSharedComponents.getStorageHelper();
    }

    /**
     * Holder idiom: the static, private inner class is initialized only upon first access,
     * which the JVM's class loading makes thread-safe.
     */
    private static class Holder {
        /**
         * volatile so that a replacement made through setInstance or resetInstance is seen by
         * other threads.
         */
        private static volatile PlaybackDownloads sInstance = new PlaybackDownloads();
    }
}
