package com.amazon.avod.userdownload;

import com.amazon.avod.acos.StorageHelper;

import javax.annotation.Nonnull;

/**
 * This class wraps various PVDownloads methods and objects providing connectivity between PVDownloads and PlaybackDownloads.
 */
public abstract class PVDownloadsPlayerShim {

    /**
     * Volatile, so an instance set on one thread is seen by readers on other threads. The holder
     * stays null until setInstance is called.
     */
    private static class Holder {
        private static volatile PVDownloadsPlayerShim sInstance;
    }

    /**
     * Not volatile, unlike the shared instance.
     */
    private PVDownloadManagerPlayerShim mPVDownloadManager;

    /**
     * Use this to set the instance of {@link PVDownloadsPlayerShim}.
     *
     * @param instance The PVDownloadsPlayerShim to use.
     */
    protected static void setInstance(final PVDownloadsPlayerShim instance) {
        // Replaces any earlier instance. Passing null clears it.
        Holder.sInstance = instance;
    }

    /**
     * Returns an instance of {@link PVDownloadsPlayerShim}.
     *
     */
    public static PVDownloadsPlayerShim getInstance() {
        // May return null before setInstance has been called.
        return Holder.sInstance;
    }

    /**
     * Set the PlayerPVDownloadManager on PVDownloadsPlayerShim.
     *
     * @param playerPVDownloadManager The PlayerPVDownloadManager to be set
     */
    public void setPlayerDownloadManagerProxy(final PVDownloadManagerPlayerShim playerPVDownloadManager) {
        mPVDownloadManager = playerPVDownloadManager;
    }

    /**
     * Returns the PlayerPVDownloadManager, or the download manager if none was set.
     *
     * @return This value is guaranteed to not return {@code null}
     */
    @Nonnull
    public PVDownloadManagerPlayerShim getPlayerDownloadManagerProxy() {
        // Falls back to the subclass's own manager until a proxy is set, so callers never get null
        // here.
        return mPVDownloadManager == null ? getDownloadManager() : mPVDownloadManager;
    }

    /**
     * @return Real instance of {@link PVDownloadManagerPlayerShim} that has its own implementation of
     * {@link PVDownloadManagerPlayerShim}.
     */
    @Nonnull
    public abstract PVDownloadManagerPlayerShim getDownloadManager();

    /**
     * @return This value is guaranteed to not return {@code null}
     */
    @Nonnull
    public abstract StorageHelper getStorageHelper();
}
