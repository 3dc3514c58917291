package com.amazon.avod.acos.internal;

import com.amazon.avod.acos.StorageHelper;

import java.io.File;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Locations of app, global and download directories on internal and external storage.
 */
public interface PlatformStorage {
    @Nonnull
    File getGeneralFileDir();

    /**
     * May be null when no external files dir is available, and so may every Emulated* result built
     * from it.
     */
    File getEmulatedFileDir();

    /**
     * Same as {@link #getGeneralFileDir()}, except the file returned is the parent directory
     */
    @Nonnull
    File getGeneralFileRootDir();

    /**
     * Same as {@link #getEmulatedFileDir()}, except the file returned is the parent directory
     */
    File getEmulatedFileRootDir();

    @Nonnull
    File getGlobalFileDir();

    File getInternalDownloadDir();

    File getEmulatedDownloadDir();

    File getInternalPlaybackDownloadDir();

    File getEmulatedPlaybackDownloadDir();

    /* Is ExternalStorage emulated? */
    boolean isExternalStorageEmulated();

    boolean requestStorage(@Nonnegative long requestedStorageInBytes, @Nonnull StorageHelper.StorageLocation storageLocation);

    /**
     * Runs the runnable only when app data was found cleared at startup.
     */
    void runIfClearedDataOnAppStartup(@Nonnull Runnable runnable);
}
